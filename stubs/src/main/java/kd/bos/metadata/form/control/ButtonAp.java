/* Stand-in of the host platform's metadata model: ButtonAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A button control.
 */
public class ButtonAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String operationKey;
    private int buttonStyle;
    private String imageKey;
    private boolean commitValidate;
    private String fontClass;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public int getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(int buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public boolean isCommitValidate() {
        return commitValidate;
    }

    public void setCommitValidate(boolean commitValidate) {
        this.commitValidate = commitValidate;
    }

    public String getfontClass() {
        return fontClass;
    }

    public void setfontClass(String fontClass) {
        this.fontClass = fontClass;
    }
}
