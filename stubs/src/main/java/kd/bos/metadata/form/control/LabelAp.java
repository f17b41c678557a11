/* Stand-in of the host platform's metadata model: LabelAp (not part of the product). */
package kd.bos.metadata.form.control;

/**
 * A label control.
 */
public class LabelAp extends ButtonAp {

    private static final long serialVersionUID = 1L;

    private boolean clickable;
    private boolean autoTextWrap;
    private String labelStyle;

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isAutoTextWrap() {
        return autoTextWrap;
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        this.autoTextWrap = autoTextWrap;
    }

    public String getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }
}
