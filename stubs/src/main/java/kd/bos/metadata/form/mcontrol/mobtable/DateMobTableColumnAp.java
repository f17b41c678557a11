/* Stand-in of the host platform's metadata model: DateMobTableColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol.mobtable;

import kd.bos.metadata.form.ControlAp;

/**
 * A date column of a mobile table.
 */
public class DateMobTableColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
