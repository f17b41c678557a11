/*
 * The toolbar of one entry, the value type of the artifact's entryToolbar map (keyed by entry
 * key). When an entry has one, the template's default entry buttons are replaced by these buttons;
 * a null or empty button list leaves that toolbar without added buttons.
 */
package kd.bos.designer.ai.model.dto;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 分录工具栏定义。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntryToolbarDef {

    /** 按钮列表 */
    private List<ToolbarButtonDef> buttons;

    public EntryToolbarDef() {
    }

    public List<ToolbarButtonDef> getButtons() {
        return buttons;
    }

    public void setButtons(List<ToolbarButtonDef> buttons) {
        this.buttons = buttons;
    }
}
