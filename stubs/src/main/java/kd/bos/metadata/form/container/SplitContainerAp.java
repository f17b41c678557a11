/* Stand-in of the host platform's metadata model: SplitContainerAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * A split container.
 */
public class SplitContainerAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private int splitStyle;
    private String splitPosition;

    public int getSplitStyle() {
        return splitStyle;
    }

    public void setSplitStyle(int splitStyle) {
        this.splitStyle = splitStyle;
    }

    public String getSplitPosition() {
        return splitPosition;
    }

    public void setSplitPosition(String splitPosition) {
        this.splitPosition = splitPosition;
    }
}
