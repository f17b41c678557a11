/*
 * What FieldCreatorRegistry.create needs to build one field of a requirement: the field key, the
 * physical column, the column name the range sub-columns derive from, a fresh id, the localized
 * name, the must-input flag, the id of the parent entity and the requirement field itself. It is
 * immutable; MetadataExecutionService builds one per field and passes the same column name in both
 * column slots.
 */
package kd.bos.designer.ai.service;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.ai.model.dto.RequirementField;

/**
 * 字段构建上下文
 */
public class FieldBuildContext {

    /** 字段 key */
    private final String key;

    /** 物理列名（Field.fieldName） */
    private final String fieldName;

    /** 列名，日期/时间范围字段的起止子列由它派生（{columnName}_s / {columnName}_e） */
    private final String columnName;

    /** 字段ID */
    private final String id;

    /** 字段名称 */
    private final LocaleString name;

    /** 是否必录 */
    private final boolean mustInput;

    /** 所属实体ID */
    private final String parentId;

    /** 需求字段定义，可为 null */
    private final RequirementField requirementField;

    public FieldBuildContext(String key, String fieldName, String columnName, String id, LocaleString name,
                             boolean mustInput, String parentId, RequirementField requirementField) {
        this.key = key;
        this.fieldName = fieldName;
        this.columnName = columnName;
        this.id = id;
        this.name = name;
        this.mustInput = mustInput;
        this.parentId = parentId;
        this.requirementField = requirementField;
    }

    public String getKey() {
        return key;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public String getParentId() {
        return parentId;
    }

    public RequirementField getRequirementField() {
        return requirementField;
    }
}
