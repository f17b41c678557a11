/* Stand-in of the host platform's metadata model: DecimalField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;

/**
 * A decimal number field.
 */
public class DecimalField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private BigDecimal defValue;
    private int scale;
    private int precision;
    private boolean zeroShow;

    public BigDecimal getDefValue() {
        return defValue;
    }

    public void setDefValue(BigDecimal defValue) {
        this.defValue = defValue;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }
}
