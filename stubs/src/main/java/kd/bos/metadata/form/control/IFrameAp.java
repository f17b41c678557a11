/* Stand-in of the host platform's metadata model: IFrameAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A control that shows a web page in a frame.
 */
public class IFrameAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
