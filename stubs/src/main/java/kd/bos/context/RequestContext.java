/*
 * Stand-in of the host platform (not part of the product): the signed-in user of the request.
 * Settings (T_STANDIN_SETTING): user.id (default "1"), user.name (default "administrator").
 */
package kd.bos.context;

import kd.bos.standin.StandIn;

/**
 * The context of the current request: who is signed in.
 */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    /** The current request's context; never null. */
    public static RequestContext get() {
        return CURRENT;
    }

    /** The signed-in user's id (setting user.id). */
    public String getUserId() {
        return StandIn.setting("user.id", "1");
    }

    /** The signed-in user's name (setting user.name). */
    public String getUserName() {
        return StandIn.setting("user.name", "administrator");
    }
}
