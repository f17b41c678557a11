/* Stand-in of the host platform's metadata model: MobCommonBaseDataFilterColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ControlAp;

/**
 * A base data column of a mobile common filter panel.
 */
public class MobCommonBaseDataFilterColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
