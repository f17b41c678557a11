/* Stand-in of the host platform's metadata model: AdvConBarItemAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.control.BarItemAp;

/**
 * A button of an advanced container toolbar.
 */
public class AdvConBarItemAp extends BarItemAp {

    private static final long serialVersionUID = 1L;
}
