/*
 * Stand-in of the host platform (not part of the product): localized texts. No resource files
 * exist here, so the given text comes back unchanged.
 */
package kd.bos.dataentity.resource;

/**
 * Localized text lookup.
 */
public class ResManager {

    public static String loadKDString(String text, String resKey, String project, Object... args) {
        return text;
    }
}
