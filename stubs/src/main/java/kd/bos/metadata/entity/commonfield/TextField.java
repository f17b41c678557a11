/* Stand-in of the host platform's metadata model: TextField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A text field.
 */
public class TextField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String defValue;
    private int maxLength;
    private int minLength;
    private boolean password;

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
