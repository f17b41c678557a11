/* Stand-in of the host platform's metadata model: MulBasedataField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

/**
 * A multi-select reference to a base data entity; the selected rows are kept in their own table.
 */
public class MulBasedataField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String baseEntityId;
    private String tableName;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
