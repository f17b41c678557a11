/* Stand-in of the host platform's metadata model: Operation (not part of the product). */
package kd.bos.metadata.entity.operation;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An operation of an entity (for example "newentry" or "deleteentry"), with its parameter.
 */
public class Operation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String key;
    private LocaleString name;
    private String operationType;
    private Object parameter;
    private String permissionItemId;
    private String permissionItemName;
    private String confirmMsg;
    private String successMsg;
    private boolean logEnable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    public String getPermissionItemName() {
        return permissionItemName;
    }

    public void setPermissionItemName(String permissionItemName) {
        this.permissionItemName = permissionItemName;
    }

    public String getConfirmMsg() {
        return confirmMsg;
    }

    public void setConfirmMsg(String confirmMsg) {
        this.confirmMsg = confirmMsg;
    }

    public String getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(String successMsg) {
        this.successMsg = successMsg;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }
}
