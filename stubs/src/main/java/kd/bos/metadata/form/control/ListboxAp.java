/* Stand-in of the host platform's metadata model: ListboxAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A list box control.
 */
public class ListboxAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
