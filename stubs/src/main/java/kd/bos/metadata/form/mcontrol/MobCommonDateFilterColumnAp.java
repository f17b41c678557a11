/* Stand-in of the host platform's metadata model: MobCommonDateFilterColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ControlAp;

/**
 * A date column of a mobile common filter panel.
 */
public class MobCommonDateFilterColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
