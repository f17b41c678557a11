/*
 * Outcome of AppMenuService.listPermItems. A success carries every permission item; a failure
 * carries the error code QUERY_PERM_ITEM_FAIL and a message.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;
import java.util.List;

/**
 * 权限项列表查询结果
 *
 * <p>成功时包含权限项列表；失败时返回错误码和错误信息</p>
 */
public class AppMenuPermItemResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 错误码，成功时为 null */
    private String errorCode;

    /** 提示信息 */
    private String message;

    /** 权限项列表，失败时为 null */
    private List<AppMenuPermItemInfo> data;

    private AppMenuPermItemResult() {
    }

    /**
     * 成功结果
     *
     * @param items 权限项列表
     * @return 成功结果
     */
    public static AppMenuPermItemResult success(List<AppMenuPermItemInfo> items) {
        AppMenuPermItemResult result = new AppMenuPermItemResult();
        result.success = true;
        result.data = items;
        return result;
    }

    /**
     * 失败结果
     *
     * @param errorCode 错误码
     * @param message 错误信息
     * @return 失败结果
     */
    public static AppMenuPermItemResult fail(String errorCode, String message) {
        AppMenuPermItemResult result = new AppMenuPermItemResult();
        result.success = false;
        result.errorCode = errorCode;
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<AppMenuPermItemInfo> getData() {
        return data;
    }
}
