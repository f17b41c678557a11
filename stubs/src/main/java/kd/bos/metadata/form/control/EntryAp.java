/* Stand-in of the host platform's metadata model: EntryAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * An entry grid control, bound to an entry entity by id.
 */
public class EntryAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String entryId;
    private boolean showSeq;
    private boolean showSelChexkbox;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public boolean isShowSelChexkbox() {
        return showSelChexkbox;
    }

    public void setShowSelChexkbox(boolean showSelChexkbox) {
        this.showSelChexkbox = showSelChexkbox;
    }
}
