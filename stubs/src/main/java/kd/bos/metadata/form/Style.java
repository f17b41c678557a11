/* Stand-in of the host platform's metadata model: Style (not part of the product). */
package kd.bos.metadata.form;

import java.io.Serializable;

/**
 * The style of a control.
 */
public class Style implements Serializable {

    private static final long serialVersionUID = 1L;

    private Margin margin;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
