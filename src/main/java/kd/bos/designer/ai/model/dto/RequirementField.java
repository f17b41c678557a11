/*
 * One field of a requirement entity. The field key and the column name are mandatory for a field
 * to be built (an empty key skips it, a blank column name fails the root); a missing or unknown
 * data type builds a text field. unitFieldKey binds a quantity field to a named unit field, and
 * tableName is the extra table of a multi-select base-data field. A pending field is skipped.
 */
package kd.bos.designer.ai.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import kd.bos.designer.ai.model.enums.FieldDataType;
import kd.bos.designer.ai.model.enums.ItemStatus;

/**
 * 需求字段。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequirementField {

    /** 字段 Key */
    private String fieldKey;

    /** 字段类型，缺省按文本字段处理 */
    private FieldDataType dataType;

    /** 数据库列名（必填） */
    private String columnName;

    /** 显示名称 */
    private String displayName;

    /** 是否必录 */
    private boolean mustInput;

    /** 状态，pending 时跳过 */
    private ItemStatus status;

    /** 数量字段绑定的单位字段 Key */
    private String unitFieldKey;

    /** 多选基础资料的中间表名 */
    private String tableName;

    public RequirementField() {
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public FieldDataType getDataType() {
        return dataType;
    }

    public void setDataType(FieldDataType dataType) {
        this.dataType = dataType;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public ItemStatus getStatus() {
        return status;
    }

    public void setStatus(ItemStatus status) {
        this.status = status;
    }

    public String getUnitFieldKey() {
        return unitFieldKey;
    }

    public void setUnitFieldKey(String unitFieldKey) {
        this.unitFieldKey = unitFieldKey;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
