/* Stand-in of the host platform's metadata model: BillFormAp (not part of the product). */
package kd.bos.metadata.form;

/**
 * The root control of a bill form; it carries the bill's list layout.
 */
public class BillFormAp extends FormAp {

    private static final long serialVersionUID = 1L;

    private FormMetadata listMeta;

    public FormMetadata getListMeta() {
        return listMeta;
    }

    public void setListMeta(FormMetadata listMeta) {
        this.listMeta = listMeta;
    }
}
