/*
 * One entity of a requirement artifact: a form-level root, or an entry, tree entry or sub-entry
 * that names its parent through parentEntityId, which holds the parent's requirement id, not a
 * metadata id. The entity key becomes the form or entry key; the table name is mandatory for roots,
 * entries and sub-entries. A pending entity is dropped before grouping. The type must spell an
 * EntityType constant exactly.
 */
package kd.bos.designer.ai.model.dto;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import kd.bos.designer.ai.model.enums.EntityType;
import kd.bos.designer.ai.model.enums.ItemStatus;

/**
 * 需求实体（根实体 / 分录 / 子分录）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequirementEntity {

    /** 需求内 ID，供 parentEntityId 引用 */
    private String id;

    /** 实体 Key（根实体即表单 Key） */
    private String entityKey;

    /** 显示名称 */
    private String displayName;

    /** 状态，pending 时跳过 */
    private ItemStatus status;

    /** 父实体的需求内 ID（分录、子分录） */
    private String parentEntityId;

    /** 实体类型 */
    private EntityType type;

    /** 物理表名（必填） */
    private String tableName;

    /** 参数类型：application / bill / 其他（仅 ParameterEntity） */
    private String paraType;

    /** 是否卡片分录 */
    private boolean cardEntry;

    /** 字段列表 */
    private List<RequirementField> fields;

    public RequirementEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ItemStatus getStatus() {
        return status;
    }

    public void setStatus(ItemStatus status) {
        this.status = status;
    }

    public String getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(String parentEntityId) {
        this.parentEntityId = parentEntityId;
    }

    public EntityType getType() {
        return type;
    }

    public void setType(EntityType type) {
        this.type = type;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getParaType() {
        return paraType;
    }

    public void setParaType(String paraType) {
        this.paraType = paraType;
    }

    public boolean isCardEntry() {
        return cardEntry;
    }

    public void setCardEntry(boolean cardEntry) {
        this.cardEntry = cardEntry;
    }

    public List<RequirementField> getFields() {
        return fields;
    }

    public void setFields(List<RequirementField> fields) {
        this.fields = fields;
    }
}
