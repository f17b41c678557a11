/* Stand-in of the host platform's metadata model: DataGridAp (not part of the product). */
package kd.bos.metadata.form.control.grid;

import kd.bos.metadata.form.ControlAp;

/**
 * A data grid control.
 */
public class DataGridAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean showSeq;
    private boolean showSelChexkbox;
    private boolean multi;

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

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }
}
