/* Stand-in of the host platform's metadata model: BarItemAp (not part of the product). */
package kd.bos.metadata.form.control;

/**
 * A toolbar button.
 */
public class BarItemAp extends ButtonAp {

    private static final long serialVersionUID = 1L;

    private int operationStyle;
    private String moreButtonModel;

    public int getOperationStyle() {
        return operationStyle;
    }

    public void setOperationStyle(int operationStyle) {
        this.operationStyle = operationStyle;
    }

    public String getMoreButtonModel() {
        return moreButtonModel;
    }

    public void setMoreButtonModel(String moreButtonModel) {
        this.moreButtonModel = moreButtonModel;
    }
}
