/* Stand-in of the host platform's metadata model: ToolbarAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

/**
 * A toolbar; its buttons are its children.
 */
public class ToolbarAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean moreButtonVisible;

    public boolean isMoreButtonVisible() {
        return moreButtonVisible;
    }

    public void setMoreButtonVisible(boolean moreButtonVisible) {
        this.moreButtonVisible = moreButtonVisible;
    }
}
