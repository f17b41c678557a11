/* Stand-in of the host platform's metadata model: MobileTreeListAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ControlAp;

/**
 * A mobile tree list control.
 */
public class MobileTreeListAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
