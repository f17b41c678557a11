/* Stand-in of the host platform's metadata model: AttachmentMobTableColumnAp (not part of the product). */
package kd.bos.metadata.form.mcontrol.mobtable;

import kd.bos.metadata.form.ControlAp;

/**
 * An attachment column of a mobile table.
 */
public class AttachmentMobTableColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
