/* Stand-in of the host platform (not part of the product): values kept per thread. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

/** A per-thread key/value store. */
public class ThreadCache {

    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, Object value) {
        VALUES.get().put(key, value);
    }

    public static Object get(String key) {
        return VALUES.get().get(key);
    }

    public static void remove(String key) {
        VALUES.get().remove(key);
    }
}
