/* Stand-in of the host platform's metadata model: AdminDivisionField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An administrative division field.
 */
public class AdminDivisionField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String defValue;
    private LocaleString emptyText;

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public LocaleString getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(LocaleString emptyText) {
        this.emptyText = emptyText;
    }
}
