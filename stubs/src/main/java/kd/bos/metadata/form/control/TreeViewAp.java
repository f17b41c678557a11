/* Stand-in of the host platform's metadata model: TreeViewAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A tree view control.
 */
public class TreeViewAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean rootVisible;
    private boolean multi;
    private boolean dragEnable;

    public boolean isRootVisible() {
        return rootVisible;
    }

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isDragEnable() {
        return dragEnable;
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }
}
