/* Stand-in of the host platform's metadata model: MobFilterSortAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ContainerAp;

/**
 * A mobile bar holding the filter and sort panels.
 */
public class MobFilterSortAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;
}
