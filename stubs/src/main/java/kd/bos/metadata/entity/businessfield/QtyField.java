/* Stand-in of the host platform's metadata model: QtyField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.DecimalField;

/**
 * A quantity field, bound to a unit field by id.
 */
public class QtyField extends DecimalField {

    private static final long serialVersionUID = 1L;

    private String unitFieldId;

    public String getUnitFieldId() {
        return unitFieldId;
    }

    public void setUnitFieldId(String unitFieldId) {
        this.unitFieldId = unitFieldId;
    }
}
