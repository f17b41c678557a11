/* Stand-in of the host platform's metadata model: MobSortPanelAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ContainerAp;

/**
 * A mobile sort panel.
 */
public class MobSortPanelAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;
}
