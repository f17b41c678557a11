/* Stand-in of the host platform's metadata model: BillListAp (not part of the product). */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;

/**
 * The list control of a bill's list layout.
 */
public class BillListAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String entityId;
    private String queryType;
    private int pageRow;
    private boolean multi;
    private boolean defaultOrder;
    private boolean multiOrder;
    private List<Object> freezeList;
    private List<Object> listSortSetting;
    private Object listColumnConfig;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public boolean isMultiOrder() {
        return multiOrder;
    }

    public void setMultiOrder(boolean multiOrder) {
        this.multiOrder = multiOrder;
    }

    public List<Object> getFreezeList() {
        return freezeList;
    }

    public void setFreezeList(List<Object> freezeList) {
        this.freezeList = freezeList == null ? null : new ArrayList<>(freezeList);
    }

    public List<Object> getListSortSetting() {
        return listSortSetting;
    }

    public void setListSortSetting(List<Object> listSortSetting) {
        this.listSortSetting = listSortSetting == null ? null : new ArrayList<>(listSortSetting);
    }

    public Object getListColumnConfig() {
        return listColumnConfig;
    }

    public void setListColumnConfig(Object listColumnConfig) {
        this.listColumnConfig = listColumnConfig;
    }
}
