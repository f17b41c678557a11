/*
 * Stand-in of the host platform (not part of the product): developer-portal parameters.
 * Setting (T_STANDIN_SETTING): the parameter key itself, e.g. dev_permission (default unset).
 */
package kd.bos.devportal.business.util;

import kd.bos.standin.StandIn;

/**
 * Developer-portal parameters.
 */
public class DevportalVerify {

    /** The parameter's value: Boolean.TRUE/FALSE for "true"/"false", else the text; null when unset. */
    public static Object getParameter(String key) {
        String value = StandIn.setting(key, null);
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.valueOf(value);
        }
        return value;
    }
}
