/* Stand-in of the host platform's metadata model: StepperField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;

/**
 * A stepper (number spinner) field.
 */
public class StepperField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private int stepperValueType;
    private BigDecimal stepValue;
    private int stepperStyle;

    public int getStepperValueType() {
        return stepperValueType;
    }

    public void setStepperValueType(int stepperValueType) {
        this.stepperValueType = stepperValueType;
    }

    public BigDecimal getStepValue() {
        return stepValue;
    }

    public void setStepValue(BigDecimal stepValue) {
        this.stepValue = stepValue;
    }

    public int getStepperStyle() {
        return stepperStyle;
    }

    public void setStepperStyle(int stepperStyle) {
        this.stepperStyle = stepperStyle;
    }
}
