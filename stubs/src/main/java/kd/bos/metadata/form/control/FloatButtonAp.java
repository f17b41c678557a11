/* Stand-in of the host platform's metadata model: FloatButtonAp (not part of the product). */
package kd.bos.metadata.form.control;

/**
 * A floating button.
 */
public class FloatButtonAp extends ButtonAp {

    private static final long serialVersionUID = 1L;

    private int floatPos;
    private boolean pinned;
    private String offsetV;
    private String offsetH;

    public int getFloatPos() {
        return floatPos;
    }

    public void setFloatPos(int floatPos) {
        this.floatPos = floatPos;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getOffsetV() {
        return offsetV;
    }

    public void setOffsetV(String offsetV) {
        this.offsetV = offsetV;
    }

    public String getOffsetH() {
        return offsetH;
    }

    public void setOffsetH(String offsetH) {
        this.offsetH = offsetH;
    }
}
