/* Stand-in of the host platform's metadata model: AdvConChildPanelAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * The child panel of an advanced container.
 */
public class AdvConChildPanelAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private String direction;
    private boolean wrap;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isWrap() {
        return wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }
}
