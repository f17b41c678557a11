/*
 * Request of MetaOperationService: one operation to add to the root entity of a form addressed by
 * number. The key is required; the name falls back to the key and the type to "donothing". The
 * parameter is a JSON object kept as a map; for entry operations it may name the entry by
 * "entryId" or "entryKey". Permission item, confirm and success messages and the log flag are
 * optional.
 */
package kd.bos.designer.property.operation;

import java.io.Serializable;
import java.util.Map;

/**
 * 操作添加参数
 *
 * <p>formNumber、operationKey 必填；operationName 为空时用 operationKey，operationType 为空时为 donothing</p>
 */
public class OperationAddParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 表单编码，必填 */
    private String formNumber;

    /** 操作标识，必填 */
    private String operationKey;

    /** 操作名称 */
    private String operationName;

    /** 操作类型，缺省 donothing */
    private String operationType;

    /** 操作参数 */
    private Map<String, Object> parameter;

    /** 权限项ID */
    private String permissionItemId;

    /** 权限项名称 */
    private String permissionItemName;

    /** 确认提示 */
    private String confirmMsg;

    /** 成功提示 */
    private String successMsg;

    /** 是否记录操作日志 */
    private boolean logEnable;

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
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
