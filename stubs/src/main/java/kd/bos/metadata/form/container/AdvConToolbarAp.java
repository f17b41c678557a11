/* Stand-in of the host platform's metadata model: AdvConToolbarAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.control.ToolbarAp;

/**
 * The toolbar of an advanced container.
 */
public class AdvConToolbarAp extends ToolbarAp {

    private static final long serialVersionUID = 1L;
}
