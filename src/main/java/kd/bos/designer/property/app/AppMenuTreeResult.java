/*
 * Outcome of AppMenuService.queryMenuTree. A success carries the app number and name and the menu
 * nodes below the requested start, sorted by seq; a failure carries an error code (PARAM_INVALID or
 * APP_NOT_FOUND) and a message.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;
import java.util.List;

/**
 * 菜单树查询结果
 *
 * <p>成功时包含应用编码、应用名称和菜单树；失败时返回错误码和错误信息</p>
 */
public class AppMenuTreeResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 错误码，成功时为 null */
    private String errorCode;

    /** 提示信息 */
    private String message;

    /** 应用编码 */
    private String bizAppNumber;

    /** 应用名称 */
    private String appName;

    /** 菜单树节点，失败时为 null */
    private List<AppMenuNodeInfo> menus;

    private AppMenuTreeResult() {
    }

    /**
     * 成功结果
     *
     * @param bizAppNumber 应用编码
     * @param appName 应用名称，可为 null
     * @param menus 菜单树节点
     * @return 成功结果
     */
    public static AppMenuTreeResult success(String bizAppNumber, String appName,
            List<AppMenuNodeInfo> menus) {
        AppMenuTreeResult result = new AppMenuTreeResult();
        result.success = true;
        result.bizAppNumber = bizAppNumber;
        result.appName = appName;
        result.menus = menus;
        return result;
    }

    /**
     * 失败结果
     *
     * @param errorCode 错误码
     * @param message 错误信息
     * @return 失败结果
     */
    public static AppMenuTreeResult fail(String errorCode, String message) {
        AppMenuTreeResult result = new AppMenuTreeResult();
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

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public String getAppName() {
        return appName;
    }

    public List<AppMenuNodeInfo> getMenus() {
        return menus;
    }
}
