/* Stand-in of the host platform (not part of the product): makes plugin proxies. */
package kd.bos.devportal.common.extplugin;

import java.util.List;

import kd.bos.extplugin.PluginProxy;

/**
 * Makes the proxy of an extension point. The stand-in host loads no extension plugins, so a proxy
 * calls nothing.
 */
public class PluginProxyImpl {

    /** The proxy of the plugins of {@code type}; {@code scene} narrows nothing in the stand-in. */
    public <T> PluginProxy<T> create(Object scene, Class<T> type) {
        return List::of;
    }
}
