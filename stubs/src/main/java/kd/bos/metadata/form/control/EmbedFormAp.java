/* Stand-in of the host platform's metadata model: EmbedFormAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A control that embeds another form.
 */
public class EmbedFormAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
