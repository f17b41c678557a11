/*
 * Stand-in of the host platform (not part of the product): the registered developer (ISV), as
 * ISVService gives it. Setting (T_STANDIN_SETTING): isv.id (default "kdtest"; blank = none).
 */
package kd.bos.servicehelper;

import kd.bos.isv.ISVInfo;
import kd.bos.isv.ISVService;

/**
 * The developer registered in this data center.
 */
public class ISVServiceHelper {

    /** The registered developer; never null, its id is blank when none is registered. */
    public static ISVInfo getISVInfo() {
        return ISVService.getISVInfo();
    }
}
