/* Stand-in of the host platform's metadata model: EntryOpParameter (not part of the product). */
package kd.bos.metadata.entity.operation;

import java.io.Serializable;

/**
 * The parameter of an entry operation; it names the entry entity by id.
 */
public class EntryOpParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entryId;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }
}
