/* Stand-in of the host platform's metadata model: EntryAp (not part of the product). */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ContainerAp;

/**
 * An entry grid control, bound to an entry entity by id; its children are its columns.
 */
public class EntryAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private String entryId;
    private boolean showSeq;
    private boolean showSelChexkbox;
    private List<Object> freezeList;
    private List<Object> collapFields;
    private List<Object> flatCollapFields;
    private Object collapForm;
    private List<Object> searchFieldItems;
    private String operationKey;
    private String voucherFieldId;
    private String summaryFieldId;
    private String joinPropertyName;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public boolean isShowSelChexkbox() {
        return showSelChexkbox;
    }

    public void setShowSelChexkbox(boolean showSelChexkbox) {
        this.showSelChexkbox = showSelChexkbox;
    }

    public List<Object> getFreezeList() {
        return freezeList;
    }

    public void setFreezeList(List<Object> freezeList) {
        this.freezeList = freezeList == null ? null : new ArrayList<>(freezeList);
    }

    public List<Object> getCollapFields() {
        return collapFields;
    }

    public void setCollapFields(List<Object> collapFields) {
        this.collapFields = collapFields == null ? null : new ArrayList<>(collapFields);
    }

    public List<Object> getFlatCollapFields() {
        return flatCollapFields;
    }

    public void setFlatCollapFields(List<Object> flatCollapFields) {
        this.flatCollapFields = flatCollapFields == null ? null : new ArrayList<>(flatCollapFields);
    }

    public Object getCollapForm() {
        return collapForm;
    }

    public void setCollapForm(Object collapForm) {
        this.collapForm = collapForm;
    }

    public List<Object> getSearchFieldItems() {
        return searchFieldItems;
    }

    public void setSearchFieldItems(List<Object> searchFieldItems) {
        this.searchFieldItems = searchFieldItems == null ? null : new ArrayList<>(searchFieldItems);
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getVoucherFieldId() {
        return voucherFieldId;
    }

    public void setVoucherFieldId(String voucherFieldId) {
        this.voucherFieldId = voucherFieldId;
    }

    public String getSummaryFieldId() {
        return summaryFieldId;
    }

    public void setSummaryFieldId(String summaryFieldId) {
        this.summaryFieldId = summaryFieldId;
    }

    public String getJoinPropertyName() {
        return joinPropertyName;
    }

    public void setJoinPropertyName(String joinPropertyName) {
        this.joinPropertyName = joinPropertyName;
    }
}
