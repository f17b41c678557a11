/* Stand-in of the host platform's metadata model: MapControlAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A map control.
 */
public class MapControlAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
