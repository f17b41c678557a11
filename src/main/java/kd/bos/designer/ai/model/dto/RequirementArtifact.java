/*
 * The whole requirement artifact as MetadataExecutionService reads it from JSON: the entities, which
 * become one form per root, and the form-wide parts that every root form of the artifact receives
 * alike, namely the entry toolbars keyed by entry key, the main toolbar buttons, the operations, the
 * rules and the property settings. Every list or map may be absent; unknown JSON properties are
 * ignored.
 */
package kd.bos.designer.ai.model.dto;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 需求产物（artifact_json 的反序列化结果）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequirementArtifact {

    /** 实体列表（根实体、分录、子分录，按 parentEntityId 关联） */
    private List<RequirementEntity> entities;

    /** 分录工具栏定义，key 为分录 entityKey */
    private Map<String, EntryToolbarDef> entryToolbar;

    /** 主工具栏按钮 */
    private List<ToolbarButtonDef> toolbarButtons;

    /** 操作 */
    private List<RequirementOperation> operations;

    /** 规则 */
    private List<RequirementRule> rules;

    /** 属性设置 */
    private List<RequirementPropertySetting> propertySettings;

    public RequirementArtifact() {
    }

    public List<RequirementEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<RequirementEntity> entities) {
        this.entities = entities;
    }

    public Map<String, EntryToolbarDef> getEntryToolbar() {
        return entryToolbar;
    }

    public void setEntryToolbar(Map<String, EntryToolbarDef> entryToolbar) {
        this.entryToolbar = entryToolbar;
    }

    public List<ToolbarButtonDef> getToolbarButtons() {
        return toolbarButtons;
    }

    public void setToolbarButtons(List<ToolbarButtonDef> toolbarButtons) {
        this.toolbarButtons = toolbarButtons;
    }

    public List<RequirementOperation> getOperations() {
        return operations;
    }

    public void setOperations(List<RequirementOperation> operations) {
        this.operations = operations;
    }

    public List<RequirementRule> getRules() {
        return rules;
    }

    public void setRules(List<RequirementRule> rules) {
        this.rules = rules;
    }

    public List<RequirementPropertySetting> getPropertySettings() {
        return propertySettings;
    }

    public void setPropertySettings(List<RequirementPropertySetting> propertySettings) {
        this.propertySettings = propertySettings;
    }
}
