/* Stand-in of the host platform's metadata model: AudioAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * An audio player control.
 */
public class AudioAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
