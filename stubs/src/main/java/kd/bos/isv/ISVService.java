/*
 * Stand-in of the host platform (not part of the product): the registered developer (ISV).
 * Setting (T_STANDIN_SETTING): isv.id (default "kdtest"; blank = no developer registered).
 */
package kd.bos.isv;

import kd.bos.standin.StandIn;

/**
 * The developer registered in this data center.
 */
public class ISVService {

    /** The registered developer; never null, its id is blank when none is registered. */
    public static ISVInfo getISVInfo() {
        return new ISVInfo(StandIn.setting("isv.id", "kdtest"));
    }
}
