/* Stand-in of the host platform's metadata model: MobCommonFilterColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ControlAp;

/**
 * A column of a mobile common filter panel.
 */
public class MobCommonFilterColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
