/*
 * Stand-in of the host platform (not part of the product): developer-portal helpers: the current
 * developer, page permissions, ownership of apps and resources, app numbers and the operation log
 * (T_META_OPLOG). An app belongs to the current developer when its T_META_BIZAPP.FISV equals the
 * current developer code.
 * Settings (T_STANDIN_SETTING): isv.id (the current developer, see ISVService; default "kdtest"),
 * permission.denied (comma list of denied permission item ids, or "<formId>/<itemId>"; default
 * none), lock.<formNumber> (see DevVerifyServiceHelper).
 */
package kd.bos.devportal.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.isv.ISVService;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.standin.StandIn;

/**
 * Developer-portal helpers.
 */
public class AppUtils {

    /** The current developer code, or null when no developer is registered. */
    public static String getDeveloperInfo() {
        String isv = ISVService.getISVInfo().getId();
        return StringUtils.isBlank(isv) ? null : isv;
    }

    /** Whether the user holds the permission item on the page; true = permitted. */
    public static boolean checkPagePermission(String formId, String permItemId) {
        return Arrays.stream(StandIn.setting("permission.denied", "").split(",")).map(String::trim)
                .noneMatch(d -> d.equalsIgnoreCase(permItemId) || d.equalsIgnoreCase(formId + "/" + permItemId));
    }

    /** Whether the app belongs to the current developer (an unknown app belongs to nobody). */
    public static boolean checkResourceBelongsToCurDeveloper(String bizAppId) {
        String isv = getDeveloperInfo();
        if (isv == null || bizAppId == null) {
            return false;
        }
        List<Map<String, Object>> rows = StandIn.rows("select FISV from T_META_BIZAPP where FID = ?", bizAppId);
        return !rows.isEmpty() && isv.equals(rows.get(0).get("FISV"));
    }

    /**
     * Whether the resource may be deleted: its app (when given) belongs to the current developer,
     * and a page belongs to no other developer and is locked by no other user.
     */
    public static boolean checkDeleteResource(String resId, String bizAppId, Object options, String resType,
            String scene) {
        if (StringUtils.isNotBlank(bizAppId) && !checkResourceBelongsToCurDeveloper(bizAppId)) {
            return false;
        }
        if ("page".equals(resType)) {
            List<Map<String, Object>> rows = StandIn.rows("select FNUMBER, FISV from T_META_FORMDESIGN where FID = ?",
                    resId);
            if (!rows.isEmpty()) {
                Object isv = rows.get(0).get("FISV");
                if (isv != null && StringUtils.isNotBlank(isv.toString()) && !isv.equals(getDeveloperInfo())) {
                    return false;
                }
                Object locked = DevVerifyServiceHelper.verifyLock(null, (String) rows.get(0).get("FNUMBER")).get("result");
                return !Boolean.TRUE.equals(locked);
            }
        }
        return true;
    }

    /** The number of an extension of the app numbered so: prefixed with the current developer code. */
    public static String autoExtendedNumber(String origNumber) {
        String isv = getDeveloperInfo();
        if (StringUtils.isBlank(origNumber) || isv == null
                || origNumber.toLowerCase().startsWith(isv.toLowerCase() + "_")) {
            return origNumber;
        }
        return isv + "_" + origNumber;
    }

    /**
     * The number itself when no app uses it yet, else the number with the suffix (then with the
     * suffix and 2, 3, ...) that no app uses. App numbers are unique across all clouds.
     */
    public static String autoAppNumber(String bizCloudId, String number, String suffix) {
        if (number == null) {
            return null;
        }
        String candidate = number;
        for (int n = 1; !StandIn.rows("select FID from T_META_BIZAPP where lower(FNUMBER) = lower(?)", candidate)
                .isEmpty(); n++) {
            candidate = number + (suffix == null ? "" : suffix) + (n == 1 ? "" : String.valueOf(n));
        }
        return candidate;
    }

    /** Writes an operation log row for an entity's operation. */
    public static void addOpLog(String entity, String opKey, String formId, String status, String opName,
            String opDesc) {
        log(null, entity, opKey, opName, opDesc);
    }

    /** Writes an operation log row for an app. */
    public static void addLog(String bizAppId, String opName, String opDesc) {
        log(bizAppId, null, null, opName, opDesc);
    }

    private static void log(String bizAppId, String entity, String opKey, String opName, String opDesc) {
        StandIn.update("insert into T_META_OPLOG (FID, FBIZAPPID, FENTITY, FOPKEY, FOPNAME, FOPDESC, FUSERID)"
                + " values (?, ?, ?, ?, ?, ?, ?)", DB.genGlobalLongId(), bizAppId, entity, opKey, opName, opDesc,
                RequestContext.get().getUserId());
    }
}
