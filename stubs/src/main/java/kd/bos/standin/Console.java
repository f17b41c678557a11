/*
 * Stand-in of the host platform (not part of the product): a console that plays the host's part.
 * It boots the stand-in, then reads commands one a line (from the file named as its argument, or
 * from standard input) and prints one JSON answer a line:
 *   # ... and blank lines   skipped
 *   SQL <statement>         run on the stand-in database
 *   GET /path?a=1&b=2       what the OpenAPI layer does: route to an @ApiController method and bind
 *   CALL Class.method json  call a public method of a project class with JSON arguments
 */
package kd.bos.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;

/**
 * The host's part: reads commands and prints JSON answers.
 */
public class Console {

    private static final String PROJECT_PACKAGE = "kd.bos.designer";

    private final ObjectMapper json = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private final Map<String, Class<?>> classes = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        Console console = new Console();
        try (Reader in = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new InputStreamReader(System.in, StandardCharsets.UTF_8)) {
            console.run(new BufferedReader(in), System.out);
        }
    }

    /** Runs every command of the reader, printing one answer a command. */
    public void run(BufferedReader in, PrintStream out) throws IOException {
        StandIn.connection();
        String line;
        while ((line = in.readLine()) != null) {
            String command = line.trim();
            if (command.isEmpty() || command.startsWith("#")) {
                continue;
            }
            out.println(execute(command));
            out.flush();
        }
    }

    /** Runs one command and gives its answer as one JSON line. */
    public String execute(String command) {
        try {
            Object answer;
            if (command.startsWith("SQL ")) {
                answer = sql(command.substring(4).trim());
            } else if (command.startsWith("GET ")) {
                answer = get(command.substring(4).trim());
            } else if (command.startsWith("CALL ")) {
                answer = call(command.substring(5).trim());
            } else {
                throw new IllegalArgumentException("unknown command: " + command);
            }
            return json.writeValueAsString(answer);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", cause.getClass().getSimpleName());
            error.put("message", cause.getMessage());
            try {
                return json.writeValueAsString(error);
            } catch (IOException io) {
                return "{\"error\":\"" + cause.getClass().getSimpleName() + "\"}";
            }
        }
    }

    private Object sql(String statement) throws Exception {
        synchronized (StandIn.class) {
            try (Statement st = StandIn.connection().createStatement()) {
                if (st.execute(statement)) {
                    return StandIn.rows(statement);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("updated", st.getUpdateCount());
                return answer;
            }
        }
    }

    private Object get(String target) throws Exception {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = new LinkedHashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.put(name, value);
            }
        }
        for (Class<?> type : projectClasses().values()) {
            ApiMapping mapping = type.getAnnotation(ApiMapping.class);
            if (type.getAnnotation(ApiController.class) == null || mapping == null) {
                continue;
            }
            for (Method method : type.getMethods()) {
                ApiGetMapping get = method.getAnnotation(ApiGetMapping.class);
                if (get == null || !path.equals(mapping.value() + get.value())) {
                    continue;
                }
                Parameter[] params = method.getParameters();
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    String name = i < get.methodParamNames().length ? get.methodParamNames()[i] : params[i].getName();
                    String value = query.get(name);
                    args[i] = value == null ? null : json.convertValue(value, params[i].getType());
                }
                Object target0 = Modifier.isStatic(method.getModifiers()) ? null : instantiate(type);
                return method.invoke(target0, args);
            }
        }
        throw new IllegalArgumentException("no endpoint " + path);
    }

    private Object call(String text) throws Exception {
        int space = text.indexOf(' ');
        String target = space < 0 ? text : text.substring(0, space);
        String argText = space < 0 ? "" : text.substring(space + 1).trim();
        int dot = target.lastIndexOf('.');
        Class<?> type = projectClasses().get(target.substring(0, dot));
        if (type == null) {
            throw new IllegalArgumentException("no class " + target.substring(0, dot));
        }
        String name = target.substring(dot + 1);
        JsonNode argNode = argText.isEmpty() ? null : json.readTree(argText);
        MetadataArguments metas = new MetadataArguments();
        Method method = null;
        Object[] args = null;
        RuntimeException mismatch = null;
        // Overloads of the same arity are tried in turn; the first whose parameters take the
        // JSON values is called.
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name) || m.getDeclaringClass() == Object.class) {
                continue;
            }
            List<JsonNode> values = new ArrayList<>();
            int count = m.getParameterCount();
            if (argNode != null && argNode.isArray() && count == argNode.size() && count != 1) {
                argNode.forEach(values::add);
            } else if (argNode != null && count == 1) {
                values.add(argNode);
            } else if (argNode != null || count != 0) {
                continue;
            }
            try {
                args = bind(m, values, metas);
                method = m;
                break;
            } catch (IllegalArgumentException e) {
                mismatch = e;
            }
        }
        if (method == null) {
            throw mismatch != null ? mismatch : new IllegalArgumentException("no method " + target + " for these arguments");
        }
        Object target0 = Modifier.isStatic(method.getModifiers()) ? null : instantiate(type);
        Object result = method.invoke(target0, args);
        metas.saveBack();
        return result;
    }

    private Object[] bind(Method method, List<JsonNode> values, MetadataArguments metas) {
        Parameter[] params = method.getParameters();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Object meta = metas.bind(params[i].getType(), values.get(i));
            args[i] = meta != null ? meta : json.convertValue(values.get(i), json.constructType(params[i].getParameterizedType()));
        }
        return args;
    }

    private Object instantiate(Class<?> type) throws Exception {
        Constructor<?> chosen = null;
        for (Constructor<?> c : type.getConstructors()) {
            if (chosen == null || c.getParameterCount() < chosen.getParameterCount()) {
                chosen = c;
            }
        }
        if (chosen == null) {
            throw new IllegalArgumentException("no public constructor of " + type.getName());
        }
        Object[] args = new Object[chosen.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            args[i] = chosen.getParameterTypes()[i].getConstructor().newInstance();
        }
        return chosen.newInstance(args);
    }

    /** The project's classes by simple name. */
    private synchronized Map<String, Class<?>> projectClasses() throws IOException, ClassNotFoundException {
        if (!classes.isEmpty()) {
            return classes;
        }
        String folder = PROJECT_PACKAGE.replace('.', '/');
        Enumeration<URL> roots = Console.class.getClassLoader().getResources(folder);
        List<String> names = new ArrayList<>();
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                Path base = new File(URLDecoder.decode(root.getPath(), StandardCharsets.UTF_8)).toPath();
                try (Stream<Path> files = Files.walk(base)) {
                    files.map(p -> base.relativize(p).toString().replace(File.separatorChar, '/'))
                            .filter(p -> p.endsWith(".class"))
                            .forEach(p -> names.add(folder + "/" + p));
                }
            } else if ("jar".equals(root.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String entry = e.nextElement().getName();
                        if (entry.startsWith(folder) && entry.endsWith(".class")) {
                            names.add(entry);
                        }
                    }
                }
            }
        }
        for (String file : names) {
            if (file.contains("$")) {
                continue;
            }
            String className = file.substring(0, file.length() - 6).replace('/', '.');
            Class<?> type = Class.forName(className);
            classes.put(type.getSimpleName(), type);
        }
        return classes;
    }
}
