/* Stand-in of the host platform's metadata model: FloatMenuItemAp (not part of the product). */
package kd.bos.metadata.form.control;

/**
 * A menu item of a floating button.
 */
public class FloatMenuItemAp extends ButtonAp {

    private static final long serialVersionUID = 1L;

    private String imageHoverKey;

    public String getImageHoverKey() {
        return imageHoverKey;
    }

    public void setImageHoverKey(String imageHoverKey) {
        this.imageHoverKey = imageHoverKey;
    }
}
