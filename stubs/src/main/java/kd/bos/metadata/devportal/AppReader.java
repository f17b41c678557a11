/* Stand-in of the host platform (not part of the product): looks business apps up by id or number. */
package kd.bos.metadata.devportal;

import java.util.List;
import java.util.Map;

import kd.bos.standin.StandIn;

/** Looks business apps up in their table (T_META_BIZAPP, the bos_devportal_bizapp entity). */
public class AppReader {

    /** The id of the app with this number, or null. */
    public static String getAppIdByNumber(String appNumber) {
        return first("select FID from T_META_BIZAPP where FNUMBER = ?", appNumber);
    }

    /** The number of the app with this id, or null. */
    public static String getAppNumberById(String appId) {
        return first("select FNUMBER from T_META_BIZAPP where FID = ?", appId);
    }

    private static String first(String sql, String key) {
        if (key == null) {
            return null;
        }
        List<Map<String, Object>> rows = StandIn.rows(sql, key);
        Object value = rows.isEmpty() ? null : rows.get(0).values().iterator().next();
        return value == null ? null : value.toString();
    }
}
