/*
 * Stand-in of the host platform (not part of the product): turns a JDBC result set into a value.
 */
package kd.bos.db;

import java.sql.ResultSet;

/**
 * Reads a query's result set.
 */
@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
