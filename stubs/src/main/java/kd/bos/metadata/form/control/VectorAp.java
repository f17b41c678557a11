/* Stand-in of the host platform's metadata model: VectorAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A vector icon control.
 */
public class VectorAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String fontClass;
    private boolean clickable;

    public String getfontClass() {
        return fontClass;
    }

    public void setfontClass(String fontClass) {
        this.fontClass = fontClass;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
