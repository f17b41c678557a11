/*
 * Outcome of MetaRuleService.addRule. A success carries the id of the new rule and a message; a
 * failure carries the reason (bad rule type or actions, a trigger or action field that is not a
 * field of the form, form not found or not editable, save failed).
 */
package kd.bos.designer.property.rule;

import java.io.Serializable;

/**
 * 规则添加结果
 *
 * <p>成功时包含规则ID；失败时返回错误信息</p>
 */
public class RuleResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;

    /** 提示信息 */
    private String message;

    /** 规则ID，失败时为 null */
    private String ruleId;

    private RuleResult() {
    }

    /**
     * 成功结果
     *
     * @param ruleId 规则ID
     * @param message 提示信息
     * @return 成功结果
     */
    public static RuleResult success(String ruleId, String message) {
        RuleResult result = new RuleResult();
        result.success = true;
        result.ruleId = ruleId;
        result.message = message;
        return result;
    }

    /**
     * 失败结果
     *
     * @param message 错误信息
     * @return 失败结果
     */
    public static RuleResult fail(String message) {
        RuleResult result = new RuleResult();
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

    public String getRuleId() {
        return ruleId;
    }
}
