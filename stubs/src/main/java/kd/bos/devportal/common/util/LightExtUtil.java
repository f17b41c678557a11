/*
 * Stand-in of the host platform (not part of the product): whether a form is a light extension.
 * Setting (T_STANDIN_SETTING): lightext.<formId> (default false).
 */
package kd.bos.devportal.common.util;

import kd.bos.standin.StandIn;

/**
 * Light extensions.
 */
public class LightExtUtil {

    public static boolean isLightExt(String formId) {
        return formId != null && StandIn.flag("lightext." + formId, false);
    }
}
