/* Stand-in of the host platform's metadata model: MarkdownAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A Markdown content control.
 */
public class MarkdownAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
