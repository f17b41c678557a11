/*
 * One form operation of a requirement artifact, added to every saved root form after the save. The
 * name falls back to the operation key and the type to "donothing"; parameter, permission item,
 * confirm and success messages are copied only when non-empty, while logEnable is always copied.
 * The parameter is a JSON object passed through as a map. A pending operation is skipped.
 */
package kd.bos.designer.ai.model.dto;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import kd.bos.designer.ai.model.enums.ItemStatus;

/**
 * 需求操作。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequirementOperation {

    /** 状态，pending 时跳过 */
    private ItemStatus status;

    /** 操作 Key */
    private String operationKey;

    /** 操作名称 */
    private String name;

    /** 操作类型，缺省 donothing */
    private String operationType;

    /** 操作参数 */
    private Map<String, Object> parameter;

    /** 权限项 ID */
    private String permissionItemId;

    /** 权限项名称 */
    private String permissionItemName;

    /** 确认提示 */
    private String confirmMsg;

    /** 成功提示 */
    private String successMsg;

    /** 是否记录操作日志 */
    private boolean logEnable;

    public RequirementOperation() {
    }

    public ItemStatus getStatus() {
        return status;
    }

    public void setStatus(ItemStatus status) {
        this.status = status;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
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
