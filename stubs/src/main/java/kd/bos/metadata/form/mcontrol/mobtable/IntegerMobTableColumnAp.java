/* Stand-in of the host platform's metadata model: IntegerMobTableColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol.mobtable;

import kd.bos.metadata.form.ControlAp;

/**
 * An integer column of a mobile table.
 */
public class IntegerMobTableColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
