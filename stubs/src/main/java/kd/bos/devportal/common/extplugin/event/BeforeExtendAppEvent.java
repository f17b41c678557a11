/* Stand-in of the host platform (not part of the product): the event raised before an app is extended. */
package kd.bos.devportal.common.extplugin.event;

import java.util.Collections;
import java.util.Map;

/** Raised before an app is extended; a plugin may cancel it with a message. */
public class BeforeExtendAppEvent {

    private Map<String, Object> args = Collections.emptyMap();
    private boolean cancel;
    private String cancelMessage;

    public Map<String, Object> getArgs() {
        return args;
    }

    public void setArgs(Map<String, Object> args) {
        this.args = args;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
