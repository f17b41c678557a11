/* Stand-in of the host platform (not part of the product): makes plugin proxies. */
package kd.bos.devportal.common.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.extplugin.PluginProxy;

/**
 * Makes the proxy of an extension point. Plugins are registered in-process with {@link #register};
 * none is registered by default, so a proxy calls nothing.
 */
public class PluginProxyImpl {

    private static final Map<Class<?>, List<Object>> REGISTERED = new ConcurrentHashMap<>();

    /** Registers a plugin of an extension point. */
    public static <T> void register(Class<T> type, T plugin) {
        REGISTERED.computeIfAbsent(type, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(plugin);
    }

    /** The proxy of the plugins of {@code type}; {@code scene} narrows nothing in the stand-in. */
    public <T> PluginProxy<T> create(Object scene, Class<T> type) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : REGISTERED.getOrDefault(type, List.of())) {
            plugins.add(type.cast(plugin));
        }
        return () -> plugins;
    }
}
