/*
 * Stand-in of the host platform (not part of the product): system configuration, read from the
 * stand-in settings table on every call.
 */
package kd.bos.util;

import kd.bos.standin.StandIn;

/**
 * System configuration.
 */
public class ConfigurationUtil {

    public static int getInteger(String key, int defaultValue) {
        String value = StandIn.setting(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
