/* Stand-in of the host platform's metadata model: FilterGridAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A filter grid control.
 */
public class FilterGridAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private int valueMode;

    public int getValueMode() {
        return valueMode;
    }

    public void setValueMode(int valueMode) {
        this.valueMode = valueMode;
    }
}
