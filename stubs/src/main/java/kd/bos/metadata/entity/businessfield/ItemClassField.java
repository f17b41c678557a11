/* Stand-in of the host platform's metadata model: ItemClassField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;

/**
 * A field whose base data type is chosen by another field of the form.
 */
public class ItemClassField extends BasedataField {

    private static final long serialVersionUID = 1L;

    private String typeFieldId;
    private String orgFieldId;
    private List<Object> itemClassType;

    public String getTypeFieldId() {
        return typeFieldId;
    }

    public void setTypeFieldId(String typeFieldId) {
        this.typeFieldId = typeFieldId;
    }

    public String getOrgFieldId() {
        return orgFieldId;
    }

    public void setOrgFieldId(String orgFieldId) {
        this.orgFieldId = orgFieldId;
    }

    public List<Object> getItemClassType() {
        return itemClassType;
    }

    public void setItemClassType(List<Object> itemClassType) {
        this.itemClassType = itemClassType == null ? null : new ArrayList<>(itemClassType);
    }
}
