/*
 * Stand-in of the host platform (not part of the product): one filter condition on a data entity,
 * "=" or "in" (a Collection or array value). Several filters in an array are ANDed by the caller
 * (kd.bos.entity.MainEntityType.load). Values always go to the database as SQL parameters.
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kd.bos.entity.MainEntityType;

/**
 * A filter condition.
 */
public class QFilter {

    private final String property;
    private final String compareOp;
    private final Object value;

    public QFilter(String property, String compareOp, Object value) {
        this.property = property;
        this.compareOp = compareOp;
        this.value = value;
    }

    /** The SQL condition on the entity's table; appends the values to params. "ref.id" is the ref's column. */
    public String toSql(MainEntityType type, List<Object> params) {
        String prop = property.trim();
        MainEntityType.Property p = type.getProperty(prop);
        if (p == null && prop.toLowerCase(Locale.ROOT).endsWith(".id")) {
            p = type.getProperty(prop.substring(0, prop.length() - 3));
            p = p != null && p.getReference() != null ? p : null;
        }
        if (p == null) {
            throw new IllegalArgumentException("stand-in QFilter: entity " + type.getName() + " has no property " + prop);
        }
        String op = compareOp.trim().toLowerCase(Locale.ROOT);
        if ("=".equals(op)) {
            if (value == null) {
                return p.getColumn() + " is null";
            }
            params.add(MainEntityType.toColumnValue(value));
            return p.getColumn() + " = ?";
        }
        if ("in".equals(op)) {
            Collection<?> values = value instanceof Collection<?> c ? c
                    : value instanceof Object[] a ? Arrays.asList(a) : value == null ? List.of() : List.of(value);
            if (values.isEmpty()) {
                return "1 = 0";
            }
            values.forEach(v -> params.add(MainEntityType.toColumnValue(v)));
            return p.getColumn() + " in (?" + ", ?".repeat(values.size() - 1) + ")";
        }
        throw new IllegalArgumentException("stand-in QFilter: unsupported compare operator " + compareOp);
    }

    @Override
    public String toString() {
        return property + " " + compareOp + " " + value;
    }
}
