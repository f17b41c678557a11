/* Stand-in of the host platform's metadata model: FormulaField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A field computed from a formula.
 */
public class FormulaField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String formula;

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
