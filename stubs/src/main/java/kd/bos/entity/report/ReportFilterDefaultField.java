/*
 * Stand-in of the host platform (not part of the product): a report filter field shown or hidden
 * by default; held in a report form's metadata, so it is Serializable.
 */
package kd.bos.entity.report;

import java.io.Serializable;

/**
 * A default filter field of a report.
 */
public class ReportFilterDefaultField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldKey;
    private boolean initialHide;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isInitialHide() {
        return initialHide;
    }

    public void setInitialHide(boolean initialHide) {
        this.initialHide = initialHide;
    }
}
