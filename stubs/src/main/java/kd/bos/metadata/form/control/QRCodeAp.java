/* Stand-in of the host platform's metadata model: QRCodeAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A QR code control.
 */
public class QRCodeAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private int qrCodeShowStyle;
    private boolean showBarCodeValue;

    public int getQrCodeShowStyle() {
        return qrCodeShowStyle;
    }

    public void setQrCodeShowStyle(int qrCodeShowStyle) {
        this.qrCodeShowStyle = qrCodeShowStyle;
    }

    public boolean isShowBarCodeValue() {
        return showBarCodeValue;
    }

    public void setShowBarCodeValue(boolean showBarCodeValue) {
        this.showBarCodeValue = showBarCodeValue;
    }
}
