/*
 * One toolbar button, on the main toolbar or on an entry toolbar. bizKey is the button key; on an
 * entry toolbar "new", "delete", "copy" and "import" (any case) map to the standard entry buttons.
 * An explicit operationKey wins; otherwise the button runs refOp when given, else bizKey. The name
 * falls back to bizKey, then refOp. operationType is only logged.
 */
package kd.bos.designer.ai.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 工具栏按钮定义。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ToolbarButtonDef {

    /** 按钮 Key */
    private String bizKey;

    /** 按钮名称 */
    private String name;

    /** 绑定的操作 Key */
    private String operationKey;

    /** 引用的已有操作 Key */
    private String refOp;

    /** 操作类型 */
    private String operationType;

    public ToolbarButtonDef() {
    }

    public String getBizKey() {
        return bizKey;
    }

    public void setBizKey(String bizKey) {
        this.bizKey = bizKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getRefOp() {
        return refOp;
    }

    public void setRefOp(String refOp) {
        this.refOp = refOp;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
