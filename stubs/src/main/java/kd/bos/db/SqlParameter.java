/*
 * Stand-in of the host platform (not part of the product): a typed SQL parameter, bound to its
 * placeholder by position.
 */
package kd.bos.db;

/**
 * A typed SQL parameter.
 */
public class SqlParameter {

    private final String name;
    private final int sqlType;
    private final Object value;

    public SqlParameter(String name, int sqlType, Object value) {
        this.name = name;
        this.sqlType = sqlType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public Object getValue() {
        return value;
    }
}
