/*
 * Request of MetaRuleService: one rule to add to a form addressed by number. The rule type is
 * "formRule" or "bizRule"; the short description names the rule. An optional pre-condition decides
 * between the true and the false actions, evaluated when the trigger fields (field keys, comma
 * separated) change. Each action is a map with ActionType (FormulaAction, LockFieldAction,
 * UnlockFieldAction, ShowFieldAction, HideFieldAction), Expression, Description and Fields (a list
 * of {"Id": fieldKey}).
 */
package kd.bos.designer.property.rule;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 规则添加参数
 *
 * <p>formNumber、ruleType、preDescription 必填；trueActions 与 falseActions 至少一项非空</p>
 */
public class RuleAddParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 表单编码，必填 */
    private String formNumber;

    /** 规则类型：formRule / bizRule，必填 */
    private String ruleType;

    /** 规则简述，必填 */
    private String preDescription;

    /** 规则说明 */
    private String description;

    /** 前置条件表达式，为空表示恒成立 */
    private String preCondition;

    /** 触发字段 Key，多个以逗号分隔 */
    private String triggerField;

    /** 条件成立时执行的动作 */
    private List<Map<String, Object>> trueActions;

    /** 条件不成立时执行的动作 */
    private List<Map<String, Object>> falseActions;

    /** 是否启用 */
    private boolean enabled = true;

    /** 挂载点 */
    private String mountPoint;

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getPreDescription() {
        return preDescription;
    }

    public void setPreDescription(String preDescription) {
        this.preDescription = preDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public String getTriggerField() {
        return triggerField;
    }

    public void setTriggerField(String triggerField) {
        this.triggerField = triggerField;
    }

    public List<Map<String, Object>> getTrueActions() {
        return trueActions;
    }

    public void setTrueActions(List<Map<String, Object>> trueActions) {
        this.trueActions = trueActions;
    }

    public List<Map<String, Object>> getFalseActions() {
        return falseActions;
    }

    public void setFalseActions(List<Map<String, Object>> falseActions) {
        this.falseActions = falseActions;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }
}
