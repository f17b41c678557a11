/* Stand-in of the host platform's metadata model: EntryFieldGroupAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

/**
 * A column group of an entry grid or a report list.
 */
public class EntryFieldGroupAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean merge;
    private boolean groupCollapsible;
    private boolean groupDefaultCollapse;
    private String textAlign;
    private boolean headerMerge;

    public boolean isMerge() {
        return merge;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    public boolean isGroupCollapsible() {
        return groupCollapsible;
    }

    public void setGroupCollapsible(boolean groupCollapsible) {
        this.groupCollapsible = groupCollapsible;
    }

    public boolean isGroupDefaultCollapse() {
        return groupDefaultCollapse;
    }

    public void setGroupDefaultCollapse(boolean groupDefaultCollapse) {
        this.groupDefaultCollapse = groupDefaultCollapse;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public boolean isHeaderMerge() {
        return headerMerge;
    }

    public void setHeaderMerge(boolean headerMerge) {
        this.headerMerge = headerMerge;
    }
}
