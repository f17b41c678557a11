/*
 * Loads a form's designer metadata by number into a MetaContext, saves it back, and sets designer
 * properties by name. loadMetaContext reads the form and its entity (by the form's entity id, else
 * the form id) and binds the form's field controls to the entity's fields, so a field changed
 * through the entity is the one the layout saves too. saveMetadata saves form and entity in one
 * MetadataUtil.saveAndLog call. setProperties and the package's edit helpers load, check that the
 * form is editable, change the loaded copy and save it; a missing form or element, a refused check
 * or a property no target has comes back as a failed PropertyResult and nothing is saved.
 * Properties are set by bean name: "MustInput" calls setMustInput on every target that has such a
 * setter (names match ignoring case, so "fontClass" finds setfontClass), after converting the
 * value to the setter's parameter type. A value that cannot be converted throws
 * IllegalArgumentException, which ComplexPropertyRouter reports as a data-type error.
 */
package kd.bos.designer.property.setting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;

/**
 * 元数据属性设置服务
 *
 * <p>按表单编码加载表单与实体元数据，按属性名设置表单、字段或控件的设计期属性，并保存。</p>
 */
public final class MetaPropertyService {

    /**
     * Records saves that fail and each property set, at debug level.
     */
    private static final Log logger = LogFactory.getLog(MetaPropertyService.class);

    /**
     * Resource project passed to every ResManager.loadKDString call here, so all messages of this
     * class are looked up together with their MetaPropertyService_N keys.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /**
     * Converts structured values (lists, maps, beans) to a setter's declared type and renders
     * values as JSON text for String properties. Bean property names match ignoring case, so
     * {"Margin": {"Top": "10px"}} fills a style's margin; an unknown bean property is a data error.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
            .build();

    /**
     * Private because the class holds only static methods and is never instantiated.
     */
    private MetaPropertyService() {
    }

    /**
     * 一次属性设置所需的元数据上下文：表单 ID、编码、表单元数据与实体元数据。
     *
     * <p>字段直接读写；entityMetadata 在表单没有实体时为 null。</p>
     */
    public static class MetaContext {

        /** 表单ID */
        public String formId;

        /** 表单编码 */
        public String formNumber;

        /** 表单（布局）元数据 */
        public FormMetadata formMetadata;

        /** 实体元数据，可为 null */
        public EntityMetadata entityMetadata;
    }

    /**
     * 加载表单元数据上下文。
     *
     * @param formNumber 表单编码
     * @param formId     已知的表单ID；为空时按编码查找
     * @return 上下文；表单不存在时返回 null
     */
    public static MetaContext loadMetaContext(String formNumber, String formId) {
        // A known id skips the lookup by number; with neither there is no form to load.
        String id = StringUtils.isNotBlank(formId) ? formId : MetadataUtil.getFormIdByNumber(formNumber);
        if (StringUtils.isBlank(id)) {
            return null;
        }
        FormMetadata formMetadata = MetadataUtil.readFormMetadata(id);
        if (formMetadata == null) {
            return null;
        }
        // The entity is stored under the form's entity id; a form that names none shares its own
        // id with its entity.
        String entityId = StringUtils.isNotBlank(formMetadata.getEntityId()) ? formMetadata.getEntityId() : id;
        EntityMetadata entityMetadata = MetadataUtil.readEntityMetadata(entityId);
        if (entityMetadata != null) {
            // Field controls then hold the entity's own Field objects, so a change made on a field
            // is seen, and saved, through both documents.
            formMetadata.bindEntityMetadata(entityMetadata);
        }

        MetaContext ctx = new MetaContext();
        ctx.formId = id;
        ctx.formNumber = StringUtils.isNotBlank(formNumber) ? formNumber : formMetadata.getKey();
        ctx.formMetadata = formMetadata;
        ctx.entityMetadata = entityMetadata;
        return ctx;
    }

    /**
     * 保存上下文中的表单与实体元数据（一次写入），成功后写表单日志。
     *
     * @param ctx 元数据上下文
     * @return 保存结果
     */
    public static PropertyResult saveMetadata(MetaContext ctx) {
        if (ctx == null || ctx.formMetadata == null) {
            return PropertyResult.fail(ResManager.loadKDString("没有要保存的表单元数据。", "MetaPropertyService_0", BOS_DESIGNER_AI));
        }
        String formNumber = StringUtils.isNotBlank(ctx.formNumber) ? ctx.formNumber : ctx.formMetadata.getKey();
        // saveAndLog never throws: an exception comes back as success false with its message.
        Map<String, Object> saveResult = MetadataUtil.saveAndLog(formNumber, ctx.formMetadata, ctx.entityMetadata);
        if (saveResult != null && Boolean.TRUE.equals(saveResult.get("success"))) {
            return PropertyResult.success(ResManager.loadKDString("保存成功。", "MetaPropertyService_1", BOS_DESIGNER_AI));
        }
        Object message = saveResult == null ? null : saveResult.get("message");
        logger.warn("MetaPropertyService.saveMetadata failed, formNumber={}, message={}", formNumber, message);
        return PropertyResult.fail(String.format(ResManager.loadKDString("保存元数据失败: %1$s。", "MetaPropertyService_2", BOS_DESIGNER_AI), message));
    }

    /**
     * 按属性名设置元素（字段/分录/控件）或表单的简单属性并保存。
     *
     * <p>elementKey 为空时设置表单级属性（根控件、主实体）。任一属性无法设置时整体失败，不保存。</p>
     *
     * @param formNumber 表单编码
     * @param elementKey 元素标识，可为空
     * @param properties 属性名（如 TableName、MustInput）到值的映射
     * @return 设置结果
     */
    public static PropertyResult setProperties(String formNumber, String elementKey, Map<String, Object> properties) {
        if (properties == null || properties.isEmpty()) {
            return PropertyResult.fail(ResManager.loadKDString("没有要设置的属性。", "MetaPropertyService_3", BOS_DESIGNER_AI));
        }
        return edit(formNumber, ctx -> {
            List<Object> targets;
            String label;
            if (StringUtils.isBlank(elementKey)) {
                targets = formTargets(ctx);
                label = ctx.formNumber;
            } else {
                targets = findElements(ctx, elementKey);
                if (targets.isEmpty()) {
                    return elementNotFound(elementKey);
                }
                label = elementKey;
            }
            // Every property is tried, so the message names all that failed; any failure keeps the
            // whole change unsaved.
            List<String> errors = new ArrayList<>();
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                String err = setOnTargets(targets, label, entry.getKey(), entry.getValue());
                if (err != null) {
                    errors.add(err);
                }
            }
            return errors.isEmpty() ? null : String.join(" ", errors);
        });
    }

    // ==================== 包内共用：加载 → 校验 → 修改 → 保存 ====================

    /**
     * Loads the form, runs checkEditable, applies the change and saves. The change returns null
     * on success or a message, which fails the call without saving.
     */
    static PropertyResult edit(String formNumber, Function<MetaContext, String> change) {
        MetaContext ctx = loadMetaContext(formNumber, null);
        if (ctx == null) {
            return PropertyResult.fail(String.format(ResManager.loadKDString("表单不存在: %1$s。", "MetaPropertyService_4", BOS_DESIGNER_AI), formNumber));
        }
        String err = MetadataUtil.checkEditable(ctx.formId, formNumber, ctx.formMetadata);
        if (err != null) {
            return PropertyResult.fail(err);
        }
        String changeErr = change.apply(ctx);
        if (changeErr != null) {
            return PropertyResult.fail(changeErr);
        }
        return saveMetadata(ctx);
    }

    /**
     * Same as edit, for a change on the elements carrying elementKey: a blank key or a key no
     * field, entity or control carries fails before anything changes.
     */
    static PropertyResult editElement(String formNumber, String elementKey,
                                      BiFunction<MetaContext, List<Object>, String> change) {
        if (StringUtils.isBlank(elementKey)) {
            return PropertyResult.fail(ResManager.loadKDString("elementKey 不能为空。", "MetaPropertyService_5", BOS_DESIGNER_AI));
        }
        return edit(formNumber, ctx -> {
            List<Object> elements = findElements(ctx, elementKey);
            if (elements.isEmpty()) {
                return elementNotFound(elementKey);
            }
            return change.apply(ctx, elements);
        });
    }

    /**
     * The elements carrying the key: the entity's fields and entities, the form's controls, and the
     * controls of a bill's list layout, in that order. A field and its control share a key, so
     * both are returned.
     */
    static List<Object> findElements(MetaContext ctx, String elementKey) {
        List<Object> found = new ArrayList<>();
        if (ctx.entityMetadata != null) {
            for (EntityItem<?> item : ctx.entityMetadata.getItems()) {
                if (item != null && elementKey.equals(item.getKey())) {
                    found.add(item);
                }
            }
        }
        addControls(found, ctx.formMetadata, elementKey);
        addControls(found, listMeta(ctx.formMetadata), elementKey);
        return found;
    }

    /**
     * The form-level targets: the root control, the root control of a bill's list layout and the
     * main entity, those that exist.
     */
    static List<Object> formTargets(MetaContext ctx) {
        List<Object> targets = new ArrayList<>();
        FormAp rootAp = ctx.formMetadata.getRootAp();
        if (rootAp != null) {
            targets.add(rootAp);
        }
        FormMetadata listMeta = listMeta(ctx.formMetadata);
        if (listMeta != null && listMeta.getRootAp() != null) {
            targets.add(listMeta.getRootAp());
        }
        MainEntity rootEntity = ctx.entityMetadata != null ? ctx.entityMetadata.getRootEntity() : null;
        if (rootEntity != null) {
            targets.add(rootEntity);
        }
        return targets;
    }

    /**
     * Sets the property on every target that has a setter for it. Returns null when at least one
     * target took it, else a message naming the targets' types. A value that none of the setter's
     * parameter types accepts throws IllegalArgumentException.
     */
    static String setOnTargets(List<?> targets, String label, String propName, Object value) {
        if (StringUtils.isBlank(propName)) {
            return ResManager.loadKDString("属性名不能为空。", "MetaPropertyService_6", BOS_DESIGNER_AI);
        }
        int applied = 0;
        for (Object target : targets) {
            List<Method> setters = findSetters(target.getClass(), propName);
            if (!setters.isEmpty()) {
                invokeSetter(target, setters, propName, value);
                applied++;
                logger.debug("MetaPropertyService set {} on {} ({})", propName, label, target.getClass().getSimpleName());
            }
        }
        if (applied == 0) {
            return String.format(ResManager.loadKDString("%1$s（%2$s）不支持属性 %3$s。", "MetaPropertyService_7", BOS_DESIGNER_AI),
                    label, typeNames(targets), propName);
        }
        return null;
    }

    /**
     * Whether the target has a setter for the property.
     */
    static boolean hasProperty(Object target, String propName) {
        return !findSetters(target.getClass(), propName).isEmpty();
    }

    /**
     * The property's current value as a new list: a collection or array is copied, a JSON array
     * text is parsed, null, a blank text or a target without a getter give an empty list.
     */
    static List<Object> readListProperty(Object target, String propName) {
        List<Object> list = new ArrayList<>();
        Method getter = findGetter(target.getClass(), propName);
        if (getter == null) {
            return list;
        }
        Object value;
        try {
            value = getter.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                list.add(o);
            }
        } else if (value instanceof String && StringUtils.isNotBlank((String) value)) {
            Object parsed = convert(value, List.class, propName);
            if (parsed instanceof List) {
                list.addAll((List<?>) parsed);
            }
        }
        return list;
    }

    /**
     * A value as a Map of its bean properties (a Map is returned as is); null when it is a plain
     * scalar.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Collection || value.getClass().isArray() || value.getClass().isEnum()) {
            return null;
        }
        try {
            return MAPPER.convertValue(value, Map.class);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The value as JSON text, for comparing values that have no key of their own.
     */
    static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    // ==================== 内部实现 ====================

    private static String elementNotFound(String elementKey) {
        return String.format(ResManager.loadKDString("元素不存在: %1$s。", "MetaPropertyService_8", BOS_DESIGNER_AI), elementKey);
    }

    private static void addControls(List<Object> found, FormMetadata meta, String elementKey) {
        if (meta == null || meta.getItems() == null) {
            return;
        }
        for (ControlAp<?> item : meta.getItems()) {
            if (item != null && elementKey.equals(item.getKey())) {
                found.add(item);
            }
        }
    }

    private static FormMetadata listMeta(FormMetadata formMetadata) {
        FormAp rootAp = formMetadata.getRootAp();
        return rootAp instanceof BillFormAp ? ((BillFormAp) rootAp).getListMeta() : null;
    }

    private static String typeNames(List<?> targets) {
        Set<String> names = new LinkedHashSet<>();
        for (Object target : targets) {
            names.add(target.getClass().getSimpleName());
        }
        return String.join("、", names);
    }

    /**
     * Public one-argument instance methods named "set" + propName ignoring case, those whose name
     * matches exactly first.
     */
    private static List<Method> findSetters(Class<?> type, String propName) {
        String name = "set" + propName;
        String exact = "set" + Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
        List<Method> exactMatches = new ArrayList<>();
        List<Method> others = new ArrayList<>();
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() != 1 || Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()
                    || !m.getName().equalsIgnoreCase(name)) {
                continue;
            }
            (m.getName().equals(exact) ? exactMatches : others).add(m);
        }
        exactMatches.addAll(others);
        return exactMatches;
    }

    private static Method findGetter(Class<?> type, String propName) {
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class
                    && (m.getName().equalsIgnoreCase("get" + propName) || m.getName().equalsIgnoreCase("is" + propName))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Calls the first setter whose parameter takes the value as it is, else the first one the
     * value converts to; when none does, the last conversion error is thrown.
     */
    private static void invokeSetter(Object target, List<Method> setters, String propName, Object value) {
        Method chosen = null;
        Object arg = null;
        for (Method m : setters) {
            Type type = m.getGenericParameterTypes()[0];
            if (takesAsIs(type, value)) {
                chosen = m;
                arg = value;
                break;
            }
        }
        IllegalArgumentException lastError = null;
        if (chosen == null) {
            for (Method m : setters) {
                try {
                    arg = convert(value, m.getGenericParameterTypes()[0], propName);
                    chosen = m;
                    break;
                } catch (IllegalArgumentException e) {
                    lastError = e;
                }
            }
        }
        if (chosen == null) {
            throw lastError;
        }
        try {
            chosen.invoke(target, arg);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause != null ? cause.getMessage() : e.getMessage(), cause);
        }
    }

    /**
     * A non-generic parameter that the value already is (null for any reference type); generic
     * parameters always go through conversion, so element types are honoured.
     */
    private static boolean takesAsIs(Type type, Object value) {
        if (!(type instanceof Class)) {
            return false;
        }
        Class<?> cls = (Class<?>) type;
        if (value == null) {
            return !cls.isPrimitive();
        }
        return box(cls).isInstance(value);
    }

    /**
     * Converts the value to the type: text from scalars (maps and lists become JSON text),
     * LocaleString from text or a locale map, booleans and numbers from their text, enums by name
     * ignoring case, and lists, maps and beans through Jackson (from the object or from JSON
     * text).
     */
    private static Object convert(Object value, Type type, String propName) {
        Class<?> raw = rawClass(type);
        if (value == null) {
            if (raw.isPrimitive()) {
                throw conversionError(propName, raw, null);
            }
            return null;
        }
        if (raw == String.class) {
            if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
                return toJson(value);
            }
            return String.valueOf(value);
        }
        if (raw == LocaleString.class) {
            return toLocaleString(value);
        }
        Class<?> boxed = box(raw);
        if (boxed == Boolean.class) {
            return toBoolean(value, propName, raw);
        }
        if (Number.class.isAssignableFrom(boxed)) {
            return toNumber(value, boxed, propName, raw);
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equalsIgnoreCase(String.valueOf(value).trim())) {
                    return constant;
                }
            }
            throw conversionError(propName, raw, value);
        }
        if (raw == Object.class) {
            return value;
        }
        JavaType javaType = MAPPER.constructType(type);
        try {
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (text.isEmpty()) {
                    return null;
                }
                return MAPPER.readValue(text, javaType);
            }
            return MAPPER.convertValue(value, javaType);
        } catch (Exception e) {
            throw conversionError(propName, raw, value);
        }
    }

    private static LocaleString toLocaleString(Object value) {
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        if (value instanceof Map) {
            LocaleString text = new LocaleString();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                text.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            return text;
        }
        return new LocaleString(String.valueOf(value));
    }

    private static Boolean toBoolean(Object value, String propName, Class<?> raw) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = String.valueOf(value).trim();
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return Boolean.FALSE;
        }
        throw conversionError(propName, raw, value);
    }

    private static Object toNumber(Object value, Class<?> boxed, String propName, Class<?> raw) {
        try {
            BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(String.valueOf(value).trim());
            if (boxed == Integer.class) {
                return number.intValueExact();
            }
            if (boxed == Long.class) {
                return number.longValueExact();
            }
            if (boxed == Short.class) {
                return number.shortValueExact();
            }
            if (boxed == Byte.class) {
                return number.byteValueExact();
            }
            if (boxed == Double.class) {
                return number.doubleValue();
            }
            if (boxed == Float.class) {
                return number.floatValue();
            }
            if (boxed == BigInteger.class) {
                return number.toBigIntegerExact();
            }
            if (boxed == BigDecimal.class || boxed == Number.class) {
                return number;
            }
        } catch (NumberFormatException | ArithmeticException e) {
            throw conversionError(propName, raw, value);
        }
        throw conversionError(propName, raw, value);
    }

    private static IllegalArgumentException conversionError(String propName, Class<?> type, Object value) {
        return new IllegalArgumentException(String.format(
                ResManager.loadKDString("属性 %1$s 的值不能转换为 %2$s: %3$s", "MetaPropertyService_9", BOS_DESIGNER_AI),
                propName, type.getSimpleName(), value));
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
