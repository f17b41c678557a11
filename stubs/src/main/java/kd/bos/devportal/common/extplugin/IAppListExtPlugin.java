/* Stand-in of the host platform (not part of the product): the extension point of the app list. */
package kd.bos.devportal.common.extplugin;

import kd.bos.devportal.common.extplugin.event.BeforeExtendAppEvent;

/** A plugin of the app list; it may cancel the extension of an app. */
public interface IAppListExtPlugin {

    default void beforeExtendApp(BeforeExtendAppEvent e) {
    }
}
