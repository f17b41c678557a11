/*
 * Outcome of the AppMenuService write jobs (add, update, delete, move). A success carries the id
 * and number of the menu the job acted on; the number is null after a delete. A failure carries an
 * error code such as PARAM_INVALID, MENU_NOT_FOUND or SAVE_FAIL and a message.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;

/**
 * 菜单操作结果
 *
 * <p>成功时包含菜单ID和编码；失败时返回错误码和错误信息</p>
 */
public class AppMenuResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 错误码，成功时为 null */
    private String errorCode;

    /** 提示信息 */
    private String message;

    /** 菜单ID */
    private String menuId;

    /** 菜单编码，删除时为 null */
    private String menuNumber;

    private AppMenuResult() {
    }

    /**
     * 成功结果
     *
     * @param menuId 菜单ID
     * @param menuNumber 菜单编码，可为 null
     * @return 成功结果
     */
    public static AppMenuResult success(String menuId, String menuNumber) {
        AppMenuResult result = new AppMenuResult();
        result.success = true;
        result.menuId = menuId;
        result.menuNumber = menuNumber;
        return result;
    }

    /**
     * 失败结果
     *
     * @param errorCode 错误码
     * @param message 错误信息
     * @return 失败结果
     */
    public static AppMenuResult fail(String errorCode, String message) {
        AppMenuResult result = new AppMenuResult();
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

    public String getMenuId() {
        return menuId;
    }

    public String getMenuNumber() {
        return menuNumber;
    }
}
