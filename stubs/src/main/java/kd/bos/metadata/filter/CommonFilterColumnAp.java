/* Stand-in of the host platform's metadata model: CommonFilterColumnAp (not part of the product). */
package kd.bos.metadata.filter;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

/**
 * A column of a common filter panel.
 */
public class CommonFilterColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean multi;
    private String fieldName;
    private boolean custom;
    private boolean mustInput;
    private String defValue;
    private Map<String, Object> compareTypeConfig;

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public Map<String, Object> getCompareTypeConfig() {
        return compareTypeConfig;
    }

    public void setCompareTypeConfig(Map<String, Object> compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig == null ? null : new LinkedHashMap<>(compareTypeConfig);
    }
}
