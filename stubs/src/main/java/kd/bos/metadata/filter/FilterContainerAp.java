/* Stand-in of the host platform's metadata model: FilterContainerAp (not part of the product). */
package kd.bos.metadata.filter;

import kd.bos.metadata.form.ContainerAp;

/**
 * A filter container.
 */
public class FilterContainerAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean defCollapse;
    private boolean quickSearchAll;
    private String entityId;

    public boolean isDefCollapse() {
        return defCollapse;
    }

    public void setDefCollapse(boolean defCollapse) {
        this.defCollapse = defCollapse;
    }

    public boolean isQuickSearchAll() {
        return quickSearchAll;
    }

    public void setQuickSearchAll(boolean quickSearchAll) {
        this.quickSearchAll = quickSearchAll;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
