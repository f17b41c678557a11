/* Stand-in of the host platform's metadata model: RateAp (not part of the product). */
package kd.bos.metadata.form.control;

import java.math.BigDecimal;

import kd.bos.metadata.form.ControlAp;

/**
 * A rating control.
 */
public class RateAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String rateType;
    private BigDecimal totalScore;
    private boolean allowHalf;

    public String getRateType() {
        return rateType;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    public BigDecimal getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(BigDecimal totalScore) {
        this.totalScore = totalScore;
    }

    public boolean isAllowHalf() {
        return allowHalf;
    }

    public void setAllowHalf(boolean allowHalf) {
        this.allowHalf = allowHalf;
    }
}
