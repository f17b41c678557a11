/*
 * Outcome of ScriptCreationService.createScript. A success carries a message, the primary key of
 * the new ide_pluginscript record, the script's classname and whether the content was generated. A
 * failure carries a message; only a classname that already exists also carries an error code,
 * SCRIPT_EXISTS.
 */
package kd.bos.designer.property.plugin;

import java.io.Serializable;

/**
 * 脚本创建结果
 *
 * <p>成功时包含脚本ID和脚本全路径；失败时返回错误信息，脚本全路径重复时另带错误码 SCRIPT_EXISTS</p>
 */
public class ScriptCreationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 错误码，成功时为 null */
    private String errorCode;

    /** 提示信息 */
    private String message;

    /** 脚本ID（ide_pluginscript 主键） */
    private String scriptId;

    /** 脚本全路径，如 @cosmic/FI/ap/myscript.ts */
    private String className;

    /** 脚本内容是否为生成的 */
    private boolean generate;

    private ScriptCreationResult() {
    }

    /**
     * 成功结果
     *
     * @param message 提示信息
     * @param scriptId 脚本ID
     * @param className 脚本全路径
     * @param isGenerate 脚本内容是否为生成的
     * @return 成功结果
     */
    public static ScriptCreationResult success(String message, String scriptId, String className,
            boolean isGenerate) {
        ScriptCreationResult result = new ScriptCreationResult();
        result.success = true;
        result.message = message;
        result.scriptId = scriptId;
        result.className = className;
        result.generate = isGenerate;
        return result;
    }

    /**
     * 失败结果
     *
     * @param message 错误信息
     * @return 失败结果
     */
    public static ScriptCreationResult fail(String message) {
        ScriptCreationResult result = new ScriptCreationResult();
        result.success = false;
        result.message = message;
        return result;
    }

    /**
     * 失败结果
     *
     * @param errorCode 错误码
     * @param message 错误信息
     * @return 失败结果
     */
    public static ScriptCreationResult fail(String errorCode, String message) {
        ScriptCreationResult result = new ScriptCreationResult();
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

    public String getScriptId() {
        return scriptId;
    }

    public String getClassName() {
        return className;
    }

    public boolean isGenerate() {
        return generate;
    }
}
