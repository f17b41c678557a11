/* Stand-in of the host platform's metadata model: Margin (not part of the product). */
package kd.bos.metadata.form;

import java.io.Serializable;

/**
 * The margin of a control style.
 */
public class Margin implements Serializable {

    private static final long serialVersionUID = 1L;

    private String top;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
