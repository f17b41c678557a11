/*
 * Stand-in of the host platform (not part of the product): null-safe string helpers.
 */
package kd.bos.dataentity.utils;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
