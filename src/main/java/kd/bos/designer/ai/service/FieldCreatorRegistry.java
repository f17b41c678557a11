/*
 * Builds model Field objects by type name. createBare instantiates the host field class whose
 * simple name is the type name (looked up in the common and business field packages) and sets
 * nothing on it; the callers set id, key, name and the rest. It never returns null: a name with no
 * field class falls back to the text field, with a warning. create builds a field for a
 * requirement: the bare field of the data type, then id, key, name, column, parent entity and
 * must-input from the FieldBuildContext, and for date and time ranges the default start and end
 * sub-fields. ls wraps a text as a LocaleString of the current locale.
 */
package kd.bos.designer.ai.service;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.ai.model.enums.FieldDataType;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;

/**
 * 字段创建注册表：按字段类型名创建字段对象。
 */
public final class FieldCreatorRegistry {

    /**
     * Records the type names that have no field class and the class used instead.
     */
    private static final Logger LOG = Logger.getLogger(FieldCreatorRegistry.class.getName());

    /**
     * The packages searched, in order, for a field class named like the type.
     */
    private static final String[] FIELD_PACKAGES = {
            "kd.bos.metadata.entity.commonfield.",
            "kd.bos.metadata.entity.businessfield.",
    };

    /**
     * Field class per type name as last resolved, so each name is looked up once.
     */
    private static final Map<String, Class<? extends Field<?>>> CLASSES = new ConcurrentHashMap<>();

    /**
     * Private because the class holds only static methods and is never instantiated.
     */
    private FieldCreatorRegistry() {
    }

    /**
     * 按字段类型名创建未设置任何属性的字段对象。
     *
     * @param fieldTypeName 字段类名（简单名），如 TextField、QtyField
     * @return 字段对象，不为 null；无对应字段类时退回最接近的字段类
     */
    public static Field<?> createBare(String fieldTypeName) {
        String name = fieldTypeName == null ? "" : fieldTypeName.trim();
        Class<? extends Field<?>> type = CLASSES.computeIfAbsent(name, FieldCreatorRegistry::resolveClass);
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot instantiate field class " + type.getName() + ": " + e, e);
        }
    }

    /**
     * 按需求字段类型创建字段，并设置 ID、key、名称、列名、所属实体与必录。
     *
     * @param dataType 字段类型，null 时按文本字段
     * @param ctx      字段构建上下文
     * @return 字段对象
     */
    public static Field<?> create(FieldDataType dataType, FieldBuildContext ctx) {
        Field<?> field = createBare((dataType != null ? dataType : FieldDataType.TextField).name());
        field.setId(ctx.getId());
        field.setKey(ctx.getKey());
        field.setName(ctx.getName());
        field.setFieldName(ctx.getFieldName());
        field.setParentId(ctx.getParentId());
        field.setMustInput(ctx.isMustInput());

        // A range field stores its two ends in sub-fields; they get the default keys and columns
        // the field handler gives them: {key}_startdate / {key}_enddate (times: _starttime /
        // _endtime) and {columnName}_s / {columnName}_e.
        String columnName = ctx.getColumnName() != null ? ctx.getColumnName() : ctx.getFieldName();
        if (field instanceof DateRangeField) {
            DateRangeField range = (DateRangeField) field;
            range.setStartDateFieldKey(ctx.getKey() + "_startdate");
            range.setEndDateFieldKey(ctx.getKey() + "_enddate");
            range.setStartDateFieldName(columnName + "_s");
            range.setEndDateFieldName(columnName + "_e");
        } else if (field instanceof TimeRangeField) {
            TimeRangeField range = (TimeRangeField) field;
            range.setStartDateFieldKey(ctx.getKey() + "_starttime");
            range.setEndDateFieldKey(ctx.getKey() + "_endtime");
            range.setStartDateFieldName(columnName + "_s");
            range.setEndDateFieldName(columnName + "_e");
        }
        return field;
    }

    /**
     * 将文本包装为当前语言的多语言文本。
     *
     * @param text 文本
     * @return 多语言文本
     */
    public static LocaleString ls(String text) {
        return new LocaleString(text);
    }

    /**
     * The field class named like the type, else the text field.
     */
    private static Class<? extends Field<?>> resolveClass(String name) {
        Class<? extends Field<?>> type = findFieldClass(name);
        if (type != null) {
            return type;
        }
        Class<? extends Field<?>> fallbackType = textFieldClass();
        LOG.warning("[FieldCreatorRegistry] no field class for type '" + name + "', using "
                + fallbackType.getSimpleName());
        return fallbackType;
    }

    /**
     * The concrete field class with this simple name in the field packages, or null. Only a plain
     * identifier is looked up, so no other class can be named through it.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Field<?>> findFieldClass(String name) {
        if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return null;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return null;
            }
        }
        for (String pkg : FIELD_PACKAGES) {
            try {
                Class<?> type = Class.forName(pkg + name, false, FieldCreatorRegistry.class.getClassLoader());
                if (Field.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
                    return (Class<? extends Field<?>>) type;
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // not in this package
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Field<?>> textFieldClass() {
        return (Class<? extends Field<?>>) (Class<?>) TextField.class;
    }
}
