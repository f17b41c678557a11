/* Stand-in of the host platform's metadata model: MobSortColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ControlAp;

/**
 * A column of a mobile sort panel.
 */
public class MobSortColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
