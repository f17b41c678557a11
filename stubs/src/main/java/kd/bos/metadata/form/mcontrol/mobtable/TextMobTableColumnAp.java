/* Stand-in of the host platform's metadata model: TextMobTableColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol.mobtable;

import kd.bos.metadata.form.ControlAp;

/**
 * A text column of a mobile table.
 */
public class TextMobTableColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
