/* Stand-in of the host platform's metadata model: ReportFilterAp (not part of the product). */
package kd.bos.metadata.report;

import java.util.List;

import kd.bos.entity.report.ReportFilterDefaultField;
import kd.bos.metadata.form.ControlAp;

/**
 * The filter control of a report.
 */
public class ReportFilterAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String showFilterFields;
    private boolean filterMustInput;
    private List<ReportFilterDefaultField> defaultHiddenFields;

    public String getShowFilterFields() {
        return showFilterFields;
    }

    public void setShowFilterFields(String showFilterFields) {
        this.showFilterFields = showFilterFields;
    }

    public boolean isFilterMustInput() {
        return filterMustInput;
    }

    public void setFilterMustInput(boolean filterMustInput) {
        this.filterMustInput = filterMustInput;
    }

    public List<ReportFilterDefaultField> getDefaultHiddenFields() {
        return defaultHiddenFields;
    }

    public void setDefaultHiddenFields(List<ReportFilterDefaultField> defaultHiddenFields) {
        this.defaultHiddenFields = defaultHiddenFields;
    }
}
