/* Stand-in of the host platform's metadata model: EntityItem (not part of the product). */
package kd.bos.metadata.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An item of an entity model (an entity or a field). The id is the internal unique id, the key the
 * business key; the tree of items is expressed by the parent id.
 *
 * @param <T> the item's type parameter on the host platform
 */
public abstract class EntityItem<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String key;
    private LocaleString name;
    private String parentId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The id of the parent entity. */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
