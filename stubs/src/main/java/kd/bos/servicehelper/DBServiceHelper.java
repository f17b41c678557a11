/* Stand-in of the host platform (not part of the product): unique string ids from the global id sequence. */
package kd.bos.servicehelper;

import java.util.Locale;

import kd.bos.db.DB;

/**
 * Database id helpers.
 */
public class DBServiceHelper {

    /** A new unique id: the next global long id written in base 36. */
    public static String genStringId() {
        return Long.toString(DB.genGlobalLongId(), 36).toUpperCase(Locale.ROOT);
    }
}
