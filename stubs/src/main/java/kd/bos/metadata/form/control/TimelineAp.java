/* Stand-in of the host platform's metadata model: TimelineAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A timeline control.
 */
public class TimelineAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String layoutType;
    private String axisPosition;

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getAxisPosition() {
        return axisPosition;
    }

    public void setAxisPosition(String axisPosition) {
        this.axisPosition = axisPosition;
    }
}
