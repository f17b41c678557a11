/* Stand-in of the host platform's metadata model: TransferContainerAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

/**
 * A transfer (shuttle) container.
 */
public class TransferContainerAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private int transferContainerStyle;

    public int getTransferContainerStyle() {
        return transferContainerStyle;
    }

    public void setTransferContainerStyle(int transferContainerStyle) {
        this.transferContainerStyle = transferContainerStyle;
    }
}
