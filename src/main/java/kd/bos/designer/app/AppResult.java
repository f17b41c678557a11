/*
 * Outcome of the AppService write jobs (create, update, delete, extend, publish) for OpenAPI
 * callers. A success carries the id and number of the app the job acted on; a failure carries an
 * error code such as PARAM_INVALID or APP_NOT_FOUND and a message, which may be null when it comes
 * from an exception. createApp also reports which of its paths was taken in actionTaken and may
 * replace the message of a success.
 */
package kd.bos.designer.app;

import java.io.Serializable;

/**
 * 应用操作结果
 *
 * <p>成功时包含应用ID和编码；失败时返回错误码和错误信息</p>
 */
public class AppResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 错误码，成功时为 null */
    private String errorCode;

    /** 提示信息 */
    private String message;

    /** 应用ID */
    private String appId;

    /** 应用编码 */
    private String appNumber;

    /** 创建应用时实际执行的动作：created、existed、ext_existed、extended；其他操作为 null */
    private String actionTaken;

    private AppResult() {
    }

    /**
     * 成功结果
     *
     * @param appId 应用ID
     * @param appNumber 应用编码
     * @return 成功结果
     */
    public static AppResult success(String appId, String appNumber) {
        AppResult result = new AppResult();
        result.success = true;
        result.appId = appId;
        result.appNumber = appNumber;
        return result;
    }

    /**
     * 失败结果
     *
     * @param errorCode 错误码
     * @param message 错误信息，可为 null
     * @return 失败结果
     */
    public static AppResult fail(String errorCode, String message) {
        AppResult result = new AppResult();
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

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public void setActionTaken(String actionTaken) {
        this.actionTaken = actionTaken;
    }
}
