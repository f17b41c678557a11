/*
 * One property setting of a requirement artifact, applied to every saved root form after its
 * operations and rules. settingType picks the service (blank means "simple", matched without
 * regard to case), elementKey names the control or field, and properties holds the values as
 * given; the keyed setting types read one entry of it. A pending setting is skipped.
 */
package kd.bos.designer.ai.model.dto;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import kd.bos.designer.ai.model.enums.ItemStatus;

/**
 * 需求属性设置。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequirementPropertySetting {

    /** 状态，pending 时跳过 */
    private ItemStatus status;

    /** 设置类型，缺省 simple */
    private String settingType;

    /** 元素 Key（字段、控件或表单） */
    private String elementKey;

    /** 属性值 */
    private Map<String, Object> properties;

    public RequirementPropertySetting() {
    }

    public ItemStatus getStatus() {
        return status;
    }

    public void setStatus(ItemStatus status) {
        this.status = status;
    }

    public String getSettingType() {
        return settingType;
    }

    public void setSettingType(String settingType) {
        this.settingType = settingType;
    }

    public String getElementKey() {
        return elementKey;
    }

    public void setElementKey(String elementKey) {
        this.elementKey = elementKey;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
