/* Stand-in of the host platform's metadata model: TabPageAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * A page of a tab control.
 */
public class TabPageAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private String imageKey;

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
}
