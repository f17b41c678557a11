/* Stand-in of the host platform's metadata model: SubEntryEntity (not part of the product). */
package kd.bos.metadata.entity;

/**
 * A sub-entry entity: an entry nested in an entry. Both its parent id and its parent entry id
 * name the parent entry entity.
 */
public class SubEntryEntity extends EntryEntity {

    private static final long serialVersionUID = 1L;

    private String parentEntryId;

    public String getParentEntryId() {
        return parentEntryId;
    }

    public void setParentEntryId(String parentEntryId) {
        this.parentEntryId = parentEntryId;
    }
}
