/*
 * Outcome of AppService.getApp for OpenAPI callers. A success carries the AppInfo of the app that
 * was read; a failure carries an error code (PARAM_INVALID, APP_NOT_FOUND or NO_PERMISSION) and a
 * message, which may be null when it comes from an exception.
 */
package kd.bos.designer.app;

import java.io.Serializable;

/**
 * 应用详情查询结果
 *
 * <p>成功时包含应用详情；失败时返回错误码和错误信息</p>
 */
public class AppDetailResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 错误码，成功时为 null */
    private String errorCode;

    /** 提示信息 */
    private String message;

    /** 应用详情，失败时为 null */
    private AppInfo data;

    private AppDetailResult() {
    }

    /**
     * 成功结果
     *
     * @param appInfo 应用详情
     * @return 成功结果
     */
    public static AppDetailResult success(AppInfo appInfo) {
        AppDetailResult result = new AppDetailResult();
        result.success = true;
        result.data = appInfo;
        return result;
    }

    /**
     * 失败结果
     *
     * @param errorCode 错误码
     * @param message 错误信息，可为 null
     * @return 失败结果
     */
    public static AppDetailResult fail(String errorCode, String message) {
        AppDetailResult result = new AppDetailResult();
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

    public AppInfo getData() {
        return data;
    }
}
