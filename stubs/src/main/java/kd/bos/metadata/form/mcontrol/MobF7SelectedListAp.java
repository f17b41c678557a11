/* Stand-in of the host platform's metadata model: MobF7SelectedListAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ControlAp;

/**
 * A mobile list of the rows picked in a selection form.
 */
public class MobF7SelectedListAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
