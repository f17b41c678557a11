/* Stand-in of the host platform's metadata model: AdvConSummaryPanelAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * The summary panel of an advanced container.
 */
public class AdvConSummaryPanelAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;
}
