/*
 * Stand-in of the host platform (not part of the product): a data object of an entity type (one table
 * row, see kd.bos.entity.MainEntityType for the mapping), or a flat query row.
 *
 * An entity object holds its property values by property name: values loaded from the database keep
 * their JDBC types (String, Integer, Long, Boolean, java.sql.Timestamp; CLOB as String), values set
 * by callers are held as given. A reference property (bizcloud, industry) holds the referenced
 * DynamicObject or its id; get/getDynamicObject load the object on first read. "a.b" reads b of the
 * referenced a ("bizcloud.id" needs no load). An undeclared property is an error, as on the platform.
 * A flat query row (QueryServiceHelper) holds exactly the selected fields under their literal names,
 * e.g. "bizcloud.id".
 */
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

/**
 * A data object.
 */
public class DynamicObject {

    private final MainEntityType type;
    private final boolean row;
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** A new, empty object of the given entity type. */
    public DynamicObject(MainEntityType type) {
        this(type, false);
    }

    private DynamicObject(MainEntityType type, boolean row) {
        this.type = type;
        this.row = row;
    }

    /** A flat query row of the entity type holding the given fields under their literal names. */
    public static DynamicObject row(MainEntityType type, Map<String, Object> fields) {
        DynamicObject result = new DynamicObject(type, true);
        result.values.putAll(fields);
        return result;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The values held, by property name (a reference: the referenced object or its id). */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public Object get(String prop) {
        if (row) {
            if (!values.containsKey(prop)) {
                throw new IllegalArgumentException("stand-in: field " + prop + " was not selected from " + type.getName());
            }
            return values.get(prop);
        }
        int dot = prop.indexOf('.');
        if (dot > 0) {
            MainEntityType.Property head = property(prop.substring(0, dot));
            String rest = prop.substring(dot + 1);
            if (head.getReference() == null) {
                throw new IllegalArgumentException("stand-in: " + head.getName() + " of " + type.getName() + " is not a reference");
            }
            Object raw = values.get(head.getName());
            if ("id".equalsIgnoreCase(rest) && !(raw instanceof DynamicObject)) {
                return raw;
            }
            DynamicObject ref = getDynamicObject(head.getName());
            return ref == null ? null : ref.get(rest);
        }
        MainEntityType.Property p = property(prop);
        Object value = values.get(p.getName());
        if (value != null && p.getReference() != null && !(value instanceof DynamicObject)) {
            DynamicObject ref = new MainEntityType(p.getReference()).loadById(value);
            if (ref == null) {
                return null;
            }
            values.put(p.getName(), ref);
            return ref;
        }
        return value;
    }

    /** Sets a declared property; a reference takes a DynamicObject or an id (blank: none). */
    public void set(String prop, Object value) {
        if (row) {
            values.put(prop, value);
            return;
        }
        MainEntityType.Property p = property(prop);
        if (p.getReference() != null && value instanceof String id && id.isBlank()) {
            value = null;
        }
        values.put(p.getName(), value);
    }

    /** The value as text (a reference: the referenced id), or null. */
    public String getString(String prop) {
        Object value = get(prop);
        if (value instanceof DynamicObject ref) {
            return ref.getString("id");
        }
        return value == null ? null : value.toString();
    }

    /** The referenced object, or null. */
    public DynamicObject getDynamicObject(String prop) {
        return get(prop) instanceof DynamicObject ref ? ref : null;
    }

    private MainEntityType.Property property(String prop) {
        MainEntityType.Property p = type.getProperty(prop);
        if (p == null) {
            throw new IllegalArgumentException("stand-in: entity " + type.getName() + " has no property " + prop);
        }
        return p;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
