/* Stand-in of the host platform's metadata model: TimeRangeField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A time range field, stored in a start and an end column.
 */
public class TimeRangeField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String startDateFieldKey;
    private String endDateFieldKey;
    private String startDateFieldName;
    private String endDateFieldName;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }

    public String getStartDateFieldName() {
        return startDateFieldName;
    }

    public void setStartDateFieldName(String startDateFieldName) {
        this.startDateFieldName = startDateFieldName;
    }

    public String getEndDateFieldName() {
        return endDateFieldName;
    }

    public void setEndDateFieldName(String endDateFieldName) {
        this.endDateFieldName = endDateFieldName;
    }
}
