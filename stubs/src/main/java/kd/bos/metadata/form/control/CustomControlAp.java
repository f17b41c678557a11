/* Stand-in of the host platform's metadata model: CustomControlAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A custom control.
 */
public class CustomControlAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
