/* Stand-in of the host platform's metadata model: Entity (not part of the product). */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity of the data model (the main entity or an entry). Besides the flat item list of its
 * {@link EntityMetadata}, it keeps its own fields in {@link #getItems()};
 * {@link EntityMetadata#createIndex(boolean)} brings that list in step with the flat list.
 *
 * @param <T> the item's type parameter on the host platform
 * @param <U> the entity's second type parameter on the host platform
 */
public abstract class Entity<T, U> extends EntityItem<T> {

    private static final long serialVersionUID = 1L;

    private String tableName;
    private final List<EntityItem<?>> items = new ArrayList<>();
    private List<Object> splitTables;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /** This entity's own fields, in order; the same live list on every call. */
    public List<EntityItem<?>> getItems() {
        return items;
    }

    public List<Object> getSplitTables() {
        return splitTables;
    }

    public void setSplitTables(List<Object> splitTables) {
        this.splitTables = splitTables == null ? null : new ArrayList<>(splitTables);
    }
}
