/* Stand-in of the host platform's metadata model: FieldgroupPanelAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * A field group panel.
 */
public class FieldgroupPanelAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean showTitle;

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
