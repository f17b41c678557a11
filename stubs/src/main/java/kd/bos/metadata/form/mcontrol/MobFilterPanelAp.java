/* Stand-in of the host platform's metadata model: MobFilterPanelAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ContainerAp;

/**
 * A mobile filter panel.
 */
public class MobFilterPanelAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;
}
