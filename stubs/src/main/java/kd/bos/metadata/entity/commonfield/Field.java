/* Stand-in of the host platform's metadata model: Field (not part of the product). */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * A field of the data model: its physical column, whether it must be filled in, its position among
 * its parent's fields, and the data model it belongs to.
 *
 * @param <T> the field's type parameter on the host platform
 */
public abstract class Field<T> extends EntityItem<T> {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private boolean mustInput;
    private int index;
    private EntityMetadata entityMetadata;

    /** The physical column of the field. */
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The position of the field among its parent's fields. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Links the field back to the data model it belongs to. */
    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }
}
