/* Stand-in of the host platform's metadata model: ProgressBarAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A progress bar control.
 */
public class ProgressBarAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private int intervalTime;
    private int progressBarStyle;
    private Object progressBarColor;

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getProgressBarStyle() {
        return progressBarStyle;
    }

    public void setProgressBarStyle(int progressBarStyle) {
        this.progressBarStyle = progressBarStyle;
    }

    public Object getProgressBarColor() {
        return progressBarColor;
    }

    public void setProgressBarColor(Object progressBarColor) {
        this.progressBarColor = progressBarColor;
    }
}
