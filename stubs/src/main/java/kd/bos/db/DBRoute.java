/*
 * Stand-in of the host platform (not part of the product): a database route. Every route goes to
 * the one stand-in database.
 */
package kd.bos.db;

/**
 * A database route.
 */
public class DBRoute {

    /** The metadata database. */
    public static DBRoute meta = new DBRoute("meta");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
