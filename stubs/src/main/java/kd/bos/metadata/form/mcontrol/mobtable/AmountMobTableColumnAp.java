/* Stand-in of the host platform's metadata model: AmountMobTableColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol.mobtable;

import kd.bos.metadata.form.ControlAp;

/**
 * An amount column of a mobile table.
 */
public class AmountMobTableColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
