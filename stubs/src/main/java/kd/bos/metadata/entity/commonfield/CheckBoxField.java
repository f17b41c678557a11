/* Stand-in of the host platform's metadata model: CheckBoxField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A check box field.
 */
public class CheckBoxField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private boolean defValue;

    public boolean isDefValue() {
        return defValue;
    }

    public void setDefValue(boolean defValue) {
        this.defValue = defValue;
    }
}
