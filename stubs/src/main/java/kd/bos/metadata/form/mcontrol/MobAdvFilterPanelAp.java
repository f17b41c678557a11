/* Stand-in of the host platform's metadata model: MobAdvFilterPanelAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ContainerAp;

/**
 * A mobile advanced filter panel.
 */
public class MobAdvFilterPanelAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;
}
