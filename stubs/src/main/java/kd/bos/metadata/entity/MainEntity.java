/* Stand-in of the host platform's metadata model: MainEntity (not part of the product). */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.entity.operation.Operation;

/**
 * The main (root) entity of a data model; it holds the model's operations.
 */
public class MainEntity extends Entity<Object, Object> {

    private static final long serialVersionUID = 1L;

    private final List<Operation> operations = new ArrayList<>();
    private String mainOrg;
    private Map<String, Object> permissionControl;
    private Map<String, Object> permissionDimension;
    private List<Object> permissionItems;
    private Map<String, Object> businessControl;
    private List<Object> networkControl;
    private Map<String, Object> linkSet;
    private Map<String, Object> ctLinkSet;
    private String billTypePara;
    private String billParameter;
    private List<Object> orgRelationList;
    private Map<String, Object> batchFeaturesEdit;

    /** The operations of the model; the same live list on every call. */
    public List<Operation> getOperations() {
        return operations;
    }

    /** The id of the main organization field. */
    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    public Map<String, Object> getPermissionControl() {
        return permissionControl;
    }

    public void setPermissionControl(Map<String, Object> permissionControl) {
        this.permissionControl = permissionControl == null ? null : new LinkedHashMap<>(permissionControl);
    }

    public Map<String, Object> getPermissionDimension() {
        return permissionDimension;
    }

    public void setPermissionDimension(Map<String, Object> permissionDimension) {
        this.permissionDimension = permissionDimension == null ? null : new LinkedHashMap<>(permissionDimension);
    }

    public List<Object> getPermissionItems() {
        return permissionItems;
    }

    public void setPermissionItems(List<Object> permissionItems) {
        this.permissionItems = permissionItems == null ? null : new ArrayList<>(permissionItems);
    }

    public Map<String, Object> getBusinessControl() {
        return businessControl;
    }

    public void setBusinessControl(Map<String, Object> businessControl) {
        this.businessControl = businessControl == null ? null : new LinkedHashMap<>(businessControl);
    }

    public List<Object> getNetworkControl() {
        return networkControl;
    }

    public void setNetworkControl(List<Object> networkControl) {
        this.networkControl = networkControl == null ? null : new ArrayList<>(networkControl);
    }

    public Map<String, Object> getLinkSet() {
        return linkSet;
    }

    public void setLinkSet(Map<String, Object> linkSet) {
        this.linkSet = linkSet == null ? null : new LinkedHashMap<>(linkSet);
    }

    public Map<String, Object> getCtLinkSet() {
        return ctLinkSet;
    }

    public void setCtLinkSet(Map<String, Object> ctLinkSet) {
        this.ctLinkSet = ctLinkSet == null ? null : new LinkedHashMap<>(ctLinkSet);
    }

    public String getBillTypePara() {
        return billTypePara;
    }

    public void setBillTypePara(String billTypePara) {
        this.billTypePara = billTypePara;
    }

    public String getBillParameter() {
        return billParameter;
    }

    public void setBillParameter(String billParameter) {
        this.billParameter = billParameter;
    }

    public List<Object> getOrgRelationList() {
        return orgRelationList;
    }

    public void setOrgRelationList(List<Object> orgRelationList) {
        this.orgRelationList = orgRelationList == null ? null : new ArrayList<>(orgRelationList);
    }

    public Map<String, Object> getBatchFeaturesEdit() {
        return batchFeaturesEdit;
    }

    public void setBatchFeaturesEdit(Map<String, Object> batchFeaturesEdit) {
        this.batchFeaturesEdit = batchFeaturesEdit == null ? null : new LinkedHashMap<>(batchFeaturesEdit);
    }
}
