/*
 * Stand-in of the host platform (not part of the product): boots the one H2 in-memory database
 * that stands for every database of the platform, runs the stand-in schema and then the project's
 * own schema, and gives the other stand-in classes plain JDBC helpers and the stand-in settings.
 */
package kd.bos.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.ResultSetHandler;

/**
 * The stand-in host's database and settings.
 */
public final class StandIn {

    /** Stand-in schema scripts, run in this order; a missing one is skipped. */
    private static final String[] SCHEMAS = {
            "standin/schema-core.sql", "standin/schema-meta.sql", "standin/schema-data.sql",
            "standin/schema-app.sql",
            "db/bos-designer-ai.sql"};

    private static Connection connection;

    private StandIn() {
    }

    /** The shared connection of the stand-in database, booted on first use. */
    public static synchronized Connection connection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(
                        "jdbc:h2:mem:standin;MODE=MSSQLServer;DB_CLOSE_DELAY=-1", "sa", "");
                for (String schema : SCHEMAS) {
                    runScript(schema);
                }
            } catch (SQLException e) {
                throw new IllegalStateException("stand-in database failed to start", e);
            }
        }
        return connection;
    }

    private static void runScript(String resource) throws SQLException {
        String text;
        try (InputStream in = StandIn.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException("cannot read " + resource, e);
        }
        try (Statement st = connection.createStatement()) {
            for (String sql : text.split(";\\s*(\\r?\\n|$)")) {
                if (!sql.replaceAll("(?m)^\\s*--.*$", "").isBlank()) {
                    st.execute(sql);
                }
            }
        }
    }

    /** Runs a statement with positional parameters; returns the update count. */
    public static synchronized int update(String sql, Object... params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs a query with positional parameters and hands its result set to the handler. */
    public static synchronized <T> T query(String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Runs a query with positional parameters; each row maps upper-case column labels to values,
     * a CLOB read as text.
     */
    public static List<Map<String, Object>> rows(String sql, Object... params) {
        return query(sql, params, rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    row.put(md.getColumnLabel(i).toUpperCase(),
                            value instanceof Clob clob ? clob.getSubString(1, (int) clob.length()) : value);
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /** Binds positional parameters. */
    public static void bind(PreparedStatement ps, Object... params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    /** The Java serialization of a stored object; a failure keeps its cause (e.g. NotSerializableException). */
    public static byte[] serialize(Object value, String what) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(what + " cannot be serialized: " + e, e);
        }
        return bytes.toByteArray();
    }

    /** The object read back from its Java serialization. */
    public static Object deserialize(byte[] data, String what) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(what + " cannot be read: " + e, e);
        }
    }

    /** A stand-in setting (table T_STANDIN_SETTING), or the default when unset. */
    public static String setting(String key, String defaultValue) {
        List<Map<String, Object>> rows = rows("select FVALUE from T_STANDIN_SETTING where FKEY = ?", key);
        if (rows.isEmpty() || rows.get(0).get("FVALUE") == null) {
            return defaultValue;
        }
        return rows.get(0).get("FVALUE").toString();
    }

    /** A boolean stand-in setting: "true" or "1" is true. */
    public static boolean flag(String key, boolean defaultValue) {
        String value = setting(key, null);
        if (value == null) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }
}
