/* Stand-in of the host platform (not part of the product): calls the registered plugins of one extension point. */
package kd.bos.extplugin;

import java.util.List;
import java.util.function.Function;

/** Calls the registered plugins of one extension point. */
public interface PluginProxy<T> {

    /** The registered plugins. */
    List<T> getPlugins();

    /** Calls {@code fn} for each registered plugin, in order; returns the results. */
    default <R> List<R> callReplace(Function<T, R> fn) {
        List<R> results = new java.util.ArrayList<>();
        for (T plugin : getPlugins()) {
            results.add(fn.apply(plugin));
        }
        return results;
    }
}
