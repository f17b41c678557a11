/*
 * Outcome of MetaRuleService.addRulesBatch: the number of rules handed in, how many were added
 * (with their new ids) and how many failed (one "rule: reason" line each), an overall message, and
 * success when none failed. Total, failed count and success stay settable so that a caller can add
 * failures of its own; the error list is mutable for the same reason.
 */
package kd.bos.designer.property.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量规则添加结果
 *
 * <p>total = successCount + failedCount；success 表示无失败项；errors 为可追加的失败说明</p>
 */
public class BatchRuleResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否全部成功 */
    private boolean success;

    /** 提示信息 */
    private String message;

    /** 规则总数 */
    private int total;

    /** 成功数 */
    private int successCount;

    /** 失败数 */
    private int failedCount;

    /** 新增规则ID */
    private List<String> addedIds = new ArrayList<>();

    /** 失败说明（规则: 原因） */
    private List<String> errors = new ArrayList<>();

    private BatchRuleResult() {
    }

    /**
     * 批量结果
     *
     * @param total 规则总数
     * @param addedIds 新增规则ID（成功数 = 其个数）
     * @param errors 失败说明
     * @param message 提示信息
     * @return 批量结果，无失败项时 success 为 true
     */
    public static BatchRuleResult of(int total, List<String> addedIds, List<String> errors, String message) {
        BatchRuleResult result = new BatchRuleResult();
        result.total = total;
        result.addedIds = new ArrayList<>(addedIds);
        result.errors = new ArrayList<>(errors);
        result.successCount = addedIds.size();
        result.failedCount = total - addedIds.size();
        result.success = result.failedCount == 0;
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public List<String> getAddedIds() {
        return addedIds;
    }

    public List<String> getErrors() {
        return errors;
    }
}
