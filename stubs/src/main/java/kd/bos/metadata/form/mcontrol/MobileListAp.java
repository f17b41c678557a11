/* Stand-in of the host platform's metadata model: MobileListAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.ControlAp;

/**
 * A mobile list control.
 */
public class MobileListAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
