/*
 * Lists the review states of a requirement item (entity, field, operation, rule, property
 * setting). Only PENDING changes behaviour: a pending item is shown to the user but not built.
 * Parsing from JSON ignores letter case and surrounding blanks, so "pending" is accepted; an
 * unknown or blank value gives null, which counts as kept.
 */
package kd.bos.designer.ai.model.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * 需求项状态。
 */
public enum ItemStatus {
    CONFIRMED,//已确认，参与建单
    PENDING,//待确认，仅展示，不提交
    ;

    /**
     * 宽松解析：忽略首尾空白和大小写；无法识别时返回 null。
     */
    @JsonCreator
    public static ItemStatus from(String value) {
        if (value == null) {
            return null;
        }
        String name = value.trim();
        for (ItemStatus status : values()) {
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return null;
    }
}
