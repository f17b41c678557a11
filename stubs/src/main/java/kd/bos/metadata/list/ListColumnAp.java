/* Stand-in of the host platform's metadata model: ListColumnAp (not part of the product). */
package kd.bos.metadata.list;

import kd.bos.metadata.form.ControlAp;

/**
 * A column of a bill list; it names its field by key.
 */
public class ListColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String listFieldId;

    public String getListFieldId() {
        return listFieldId;
    }

    public void setListFieldId(String listFieldId) {
        this.listFieldId = listFieldId;
    }
}
