/*
 * One business or form rule of a requirement artifact, added to every saved root form after its
 * operations. Several properties have fallbacks read by the caller: triggerField then trigger,
 * preDescription then name then description, description then note, preCondition then condition,
 * and trueActions (a list of action objects) before action (plain text or the text of a JSON
 * array). A blank ruleType is inferred from the trigger. A pending rule is skipped.
 */
package kd.bos.designer.ai.model.dto;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import kd.bos.designer.ai.model.enums.ItemStatus;

/**
 * 需求规则。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequirementRule {

    /** 状态，pending 时跳过 */
    private ItemStatus status;

    /** 规则前置描述 */
    private String preDescription;

    /** 规则名称 */
    private String name;

    /** 触发字段 */
    private String triggerField;

    /** 触发字段（triggerField 为空时使用） */
    private String trigger;

    /** 规则类型：formRule / bizRule */
    private String ruleType;

    /** 描述 */
    private String description;

    /** 备注（description 为空时使用） */
    private String note;

    /** 前置条件表达式 */
    private String preCondition;

    /** 条件表达式（preCondition 为空时使用） */
    private String condition;

    /** 条件为真时的动作 */
    private List<Map<String, Object>> trueActions;

    /** 动作文本（trueActions 为空时使用） */
    private String action;

    /** 条件为假时的动作 */
    private List<Map<String, Object>> falseActions;

    /** 挂载点 */
    private String mountPoint;

    public RequirementRule() {
    }

    public ItemStatus getStatus() {
        return status;
    }

    public void setStatus(ItemStatus status) {
        this.status = status;
    }

    public String getPreDescription() {
        return preDescription;
    }

    public void setPreDescription(String preDescription) {
        this.preDescription = preDescription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTriggerField() {
        return triggerField;
    }

    public void setTriggerField(String triggerField) {
        this.triggerField = triggerField;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public List<Map<String, Object>> getTrueActions() {
        return trueActions;
    }

    public void setTrueActions(List<Map<String, Object>> trueActions) {
        this.trueActions = trueActions;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<Map<String, Object>> getFalseActions() {
        return falseActions;
    }

    public void setFalseActions(List<Map<String, Object>> falseActions) {
        this.falseActions = falseActions;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }
}
