/*
 * Stand-in of the host platform (not part of the product): whether this is a gray (preview)
 * environment. Setting (T_STANDIN_SETTING): env.gray (default false).
 */
package kd.bos.entity.gray;

import kd.bos.standin.StandIn;

/**
 * Gray-release groups.
 */
public class AppGroupUtils {

    public static boolean isGrayGroup() {
        return StandIn.flag("env.gray", false);
    }
}
