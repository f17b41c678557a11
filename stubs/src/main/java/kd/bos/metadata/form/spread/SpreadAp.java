/* Stand-in of the host platform's metadata model: SpreadAp (not part of the product). */
package kd.bos.metadata.form.spread;

import kd.bos.metadata.form.ControlAp;

/**
 * A spreadsheet control.
 */
public class SpreadAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean showEditToolBar;

    public boolean isShowEditToolBar() {
        return showEditToolBar;
    }

    public void setShowEditToolBar(boolean showEditToolBar) {
        this.showEditToolBar = showEditToolBar;
    }
}
