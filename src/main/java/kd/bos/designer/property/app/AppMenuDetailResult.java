/*
 * Outcome of AppMenuService.getMenu. A success carries the menu as an AppMenuNodeInfo, the same
 * record the menu tree uses; a failure carries an error code (PARAM_INVALID, APP_NOT_FOUND or
 * MENU_NOT_FOUND) and a message.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;

/**
 * 菜单详情查询结果
 *
 * <p>成功时包含菜单信息；失败时返回错误码和错误信息</p>
 */
public class AppMenuDetailResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 错误码，成功时为 null */
    private String errorCode;

    /** 提示信息 */
    private String message;

    /** 菜单信息，失败时为 null */
    private AppMenuNodeInfo data;

    private AppMenuDetailResult() {
    }

    /**
     * 成功结果
     *
     * @param node 菜单信息
     * @return 成功结果
     */
    public static AppMenuDetailResult success(AppMenuNodeInfo node) {
        AppMenuDetailResult result = new AppMenuDetailResult();
        result.success = true;
        result.data = node;
        return result;
    }

    /**
     * 失败结果
     *
     * @param errorCode 错误码
     * @param message 错误信息
     * @return 失败结果
     */
    public static AppMenuDetailResult fail(String errorCode, String message) {
        AppMenuDetailResult result = new AppMenuDetailResult();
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

    public AppMenuNodeInfo getData() {
        return data;
    }
}
