/* Stand-in of the host platform's metadata model: ComboField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down field with a list of options.
 */
public class ComboField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String defValue;
    private boolean comboValueCheck;
    private final List<ComboItem> items = new ArrayList<>();
    private List<Object> dropdownItems;

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public boolean isComboValueCheck() {
        return comboValueCheck;
    }

    public void setComboValueCheck(boolean comboValueCheck) {
        this.comboValueCheck = comboValueCheck;
    }

    /** The options; the same live list on every call. */
    public List<ComboItem> getItems() {
        return items;
    }

    public List<Object> getDropdownItems() {
        return dropdownItems;
    }

    public void setDropdownItems(List<Object> dropdownItems) {
        this.dropdownItems = dropdownItems == null ? null : new ArrayList<>(dropdownItems);
    }
}
