/* Stand-in of the host platform's metadata model: EntryEntity (not part of the product). */
package kd.bos.metadata.entity;

/**
 * An entry (grid) entity of the data model; its parent is the main entity.
 */
public class EntryEntity extends Entity<Object, Object> {

    private static final long serialVersionUID = 1L;

    private String entryPkFieldName;
    private String seqFieldName;
    private int defaultRows;

    public String getEntryPkFieldName() {
        return entryPkFieldName;
    }

    public void setEntryPkFieldName(String entryPkFieldName) {
        this.entryPkFieldName = entryPkFieldName;
    }

    public String getSeqFieldName() {
        return seqFieldName;
    }

    public void setSeqFieldName(String seqFieldName) {
        this.seqFieldName = seqFieldName;
    }

    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }
}
