/*
 * Stand-in of the host platform (not part of the product): the current user's development
 * permission on an app, and the design locks of forms.
 * Settings (T_STANDIN_SETTING): permission.denied (comma list of denied operations and permission
 * item ids; default none), permission.app.<appId> (false = no development permission on that app;
 * default true), lock.<formNumber> (name of the user holding the form's lock; default none).
 */
package kd.bos.servicehelper.devportal;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.standin.StandIn;

/**
 * Development permission and lock checks.
 */
public class DevVerifyServiceHelper {

    /** Whether the user may perform the operation (any, when null) on the app; true = permitted. */
    public static boolean verifyPermission(String operation, String bizAppId) {
        if (operation != null && Arrays.stream(StandIn.setting("permission.denied", "").split(","))
                .anyMatch(denied -> denied.trim().equalsIgnoreCase(operation))) {
            return false;
        }
        return bizAppId == null || StandIn.flag("permission.app." + bizAppId, true);
    }

    /**
     * The lock of a form: "result" is Boolean.TRUE when another user holds it, "username" names
     * the holder (null when nobody holds it).
     */
    public static Map<String, Object> verifyLock(String lockType, String formNumber) {
        String holder = formNumber == null ? null : StandIn.setting("lock." + formNumber, null);
        boolean locked = StringUtils.isNotBlank(holder) && !holder.equals(RequestContext.get().getUserName());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", locked);
        result.put("username", StringUtils.isBlank(holder) ? null : holder);
        return result;
    }
}
