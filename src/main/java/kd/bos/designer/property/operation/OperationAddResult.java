/*
 * Outcome of MetaOperationService.addOperation: success or failure with a message. A failure
 * message says why the operation was refused (bad key or type, duplicate key, unknown entry, form
 * not found or not editable, save failed).
 */
package kd.bos.designer.property.operation;

import java.io.Serializable;

/**
 * 操作添加结果
 *
 * <p>成功或失败，均带提示信息</p>
 */
public class OperationAddResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 提示信息 */
    private String message;

    private OperationAddResult() {
    }

    /**
     * 成功结果
     *
     * @param message 提示信息
     * @return 成功结果
     */
    public static OperationAddResult success(String message) {
        OperationAddResult result = new OperationAddResult();
        result.success = true;
        result.message = message;
        return result;
    }

    /**
     * 失败结果
     *
     * @param message 错误信息
     * @return 失败结果
     */
    public static OperationAddResult fail(String message) {
        OperationAddResult result = new OperationAddResult();
        result.success = false;
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
