/* Stand-in of the host platform's metadata model: PictureMobTableColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol.mobtable;

import kd.bos.metadata.form.ControlAp;

/**
 * A picture column of a mobile table.
 */
public class PictureMobTableColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
