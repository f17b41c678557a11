/* Stand-in of the host platform's metadata model: ReportListAp (not part of the product). */
package kd.bos.metadata.report;

import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

/**
 * The list control of a report; its data source is a JSON text.
 */
public class ReportListAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String dataSource;
    private boolean colSort;
    private boolean colFilter;
    private List<Map<String, String>> initField;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isColSort() {
        return colSort;
    }

    public void setColSort(boolean colSort) {
        this.colSort = colSort;
    }

    public boolean isColFilter() {
        return colFilter;
    }

    public void setColFilter(boolean colFilter) {
        this.colFilter = colFilter;
    }

    public List<Map<String, String>> getInitField() {
        return initField;
    }

    public void setInitField(List<Map<String, String>> initField) {
        this.initField = initField;
    }
}
