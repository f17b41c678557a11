/* Stand-in of the host platform's metadata model: FlexField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

/**
 * A flexible (auxiliary property) field.
 */
public class FlexField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private int flexType;
    private String refBaseFieldId;

    public int getFlexType() {
        return flexType;
    }

    public void setFlexType(int flexType) {
        this.flexType = flexType;
    }

    public String getRefBaseFieldId() {
        return refBaseFieldId;
    }

    public void setRefBaseFieldId(String refBaseFieldId) {
        this.refBaseFieldId = refBaseFieldId;
    }
}
