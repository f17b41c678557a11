/*
 * Outcome of AppService.listAllCloudsAndApps for OpenAPI callers. A success carries every business
 * cloud with its apps, clouds without apps included; a failure carries the error code
 * LIST_CLOUD_APP_FAIL and a message.
 */
package kd.bos.designer.app;

import java.io.Serializable;
import java.util.List;

/**
 * 业务云及应用列表查询结果
 *
 * <p>成功时包含业务云列表（含下属应用）；失败时返回错误码和错误信息</p>
 */
public class CloudAppListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 错误码，成功时为 null */
    private String errorCode;

    /** 提示信息 */
    private String message;

    /** 业务云列表，失败时为 null */
    private List<CloudWithAppsInfo> data;

    private CloudAppListResult() {
    }

    /**
     * 成功结果
     *
     * @param clouds 业务云列表
     * @return 成功结果
     */
    public static CloudAppListResult success(List<CloudWithAppsInfo> clouds) {
        CloudAppListResult result = new CloudAppListResult();
        result.success = true;
        result.data = clouds;
        return result;
    }

    /**
     * 失败结果
     *
     * @param errorCode 错误码
     * @param message 错误信息
     * @return 失败结果
     */
    public static CloudAppListResult fail(String errorCode, String message) {
        CloudAppListResult result = new CloudAppListResult();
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

    public List<CloudWithAppsInfo> getData() {
        return data;
    }
}
