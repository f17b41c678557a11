/* Stand-in of the host platform's metadata model: DecimalMobTableColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol.mobtable;

import kd.bos.metadata.form.ControlAp;

/**
 * A decimal column of a mobile table.
 */
public class DecimalMobTableColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
