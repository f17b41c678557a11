/* Stand-in of the host platform (not part of the product): the developer portal's caches. */
package kd.bos.devportal.common;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The developer portal's per-user permission cache. */
public class DevportalCache {

    private static final Map<Long, Set<String>> PERMISSIONS = new ConcurrentHashMap<>();

    /** The cached permission items of a user (filled by whoever checks permissions). */
    public static Set<String> permissionsOf(Long userId) {
        return PERMISSIONS.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
    }

    public static void clearPermissionUser(Long userId) {
        if (userId != null) {
            PERMISSIONS.remove(userId);
        }
    }
}
