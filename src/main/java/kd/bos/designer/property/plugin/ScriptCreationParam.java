/*
 * Request of ScriptCreationService.createScript: the app and form the KingScript TS plugin script
 * belongs to, its number and name, and the target type that picks the script type and template. All
 * of these are required, and the number may hold only letters, digits and underscores. Content and
 * description are optional: without content the script starts from the template.
 */
package kd.bos.designer.property.plugin;

import java.io.Serializable;

/**
 * 脚本创建参数
 *
 * <p>bizAppId、formNumber、scriptNumber、scriptName、targetType 必填；scriptContent 为空时使用模板内容</p>
 */
public class ScriptCreationParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 应用ID，必填 */
    private String bizAppId;

    /** 表单编码，必填 */
    private String formNumber;

    /** 脚本编码，必填，仅允许字母、数字、下划线 */
    private String scriptNumber;

    /** 脚本名称，必填 */
    private String scriptName;

    /** 插件目标类型，必填 */
    private PluginRegistrationParam.TargetType targetType;

    /** 脚本内容，为空时使用模板内容 */
    private String scriptContent;

    /** 脚本描述 */
    private String description;

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getScriptNumber() {
        return scriptNumber;
    }

    public void setScriptNumber(String scriptNumber) {
        this.scriptNumber = scriptNumber;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public PluginRegistrationParam.TargetType getTargetType() {
        return targetType;
    }

    public void setTargetType(PluginRegistrationParam.TargetType targetType) {
        this.targetType = targetType;
    }

    public String getScriptContent() {
        return scriptContent;
    }

    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
