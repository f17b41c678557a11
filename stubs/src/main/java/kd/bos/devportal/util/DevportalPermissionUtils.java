/*
 * Stand-in of the host platform (not part of the product): developer-portal permissions of the
 * current user. Setting (T_STANDIN_SETTING): permission.denied (comma list of denied permission
 * item ids; default none).
 */
package kd.bos.devportal.util;

import java.util.Arrays;

import kd.bos.standin.StandIn;

/**
 * Developer-portal permission checks.
 */
public class DevportalPermissionUtils {

    /** Whether the user holds this view permission item of the developer portal. */
    public static boolean isDevportalViewPermission(String permItemId) {
        return Arrays.stream(StandIn.setting("permission.denied", "").split(","))
                .noneMatch(denied -> denied.trim().equalsIgnoreCase(permItemId));
    }
}
