/* Stand-in of the host platform's metadata model: MobCommonCheckBoxFilterColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ControlAp;

/**
 * A check box column of a mobile common filter panel.
 */
public class MobCommonCheckBoxFilterColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
