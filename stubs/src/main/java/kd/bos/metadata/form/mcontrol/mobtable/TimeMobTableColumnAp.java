/* Stand-in of the host platform's metadata model: TimeMobTableColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol.mobtable;

import kd.bos.metadata.form.ControlAp;

/**
 * A time column of a mobile table.
 */
public class TimeMobTableColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
