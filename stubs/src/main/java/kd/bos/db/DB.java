/*
 * Stand-in of the host platform (not part of the product): raw SQL on the one stand-in database,
 * with positional parameters, and the global id sequence.
 */
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.standin.StandIn;

/**
 * Raw database access.
 */
public class DB {

    private static final AtomicLong LONG_IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        Object[] values = new Object[params == null ? 0 : params.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = params[i].getValue();
        }
        return query(route, sql, values, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return StandIn.query(sql, params, handler);
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return StandIn.update(sql, params);
    }

    /** A fresh long id on every call. */
    public static long genGlobalLongId() {
        return LONG_IDS.incrementAndGet();
    }
}
