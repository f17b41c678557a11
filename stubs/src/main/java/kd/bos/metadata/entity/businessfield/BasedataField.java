/* Stand-in of the host platform's metadata model: BasedataField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

/**
 * A reference to a base data entity, named by its form id.
 */
public class BasedataField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
