/* Stand-in of the host platform's metadata model: RefBillField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

/**
 * A reference to a bill, named by its form id.
 */
public class RefBillField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String billEntityId;

    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityId(String billEntityId) {
        this.billEntityId = billEntityId;
    }
}
