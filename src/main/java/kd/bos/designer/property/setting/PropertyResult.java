/*
 * Outcome of one designer property change (ComplexPropertyRouter.route, the ComplexPropertyService
 * and ReportPropertyService setters and MetaPropertyService.setProperties/saveMetadata). It carries
 * whether the change was saved and a localized message; there is no error code, so callers read
 * the message only.
 */
package kd.bos.designer.property.setting;

import java.io.Serializable;

/**
 * 属性设置结果
 *
 * <p>成功时携带提示信息；失败时携带错误信息（无错误码）</p>
 */
public class PropertyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 提示信息或错误信息 */
    private String message;

    private PropertyResult() {
    }

    /**
     * 成功结果
     *
     * @param message 提示信息，可为 null
     * @return 成功结果
     */
    public static PropertyResult success(String message) {
        PropertyResult result = new PropertyResult();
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
    public static PropertyResult fail(String message) {
        PropertyResult result = new PropertyResult();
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
