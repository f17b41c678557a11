/* Stand-in of the host platform's metadata model: AdvFilterGridAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * An advanced filter grid control.
 */
public class AdvFilterGridAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
