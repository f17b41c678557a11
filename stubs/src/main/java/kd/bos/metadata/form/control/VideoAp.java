/* Stand-in of the host platform's metadata model: VideoAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A video player control.
 */
public class VideoAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
