/*
 * The target of an AI-generated metadata operation: the key of the element the operation creates,
 * removes or moves, the key of the scope it belongs to (an entity for fields, a container, tab or
 * toolbar for controls), and the kind of layout element it addresses. It is a plain Jackson bean;
 * unknown JSON properties are ignored, and the element type is read without regard to case, with
 * an unknown name read as null.
 */
package kd.bos.designer.ai.copilot.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 元数据操作的目标：目标 key、父作用域 key 与元素类型。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaTarget {

    /**
     * 目标元素类型（仅控件类操作会读取）。常量名为小写，与 JSON 中的写法一致。
     */
    public enum ElementType {
        /** 编辑控件（value.controlType 给出类型）。 */
        widget,
        /** 容器/面板（value.containerType 给出类型，缺省 ContainerAp）。 */
        control,
        /** 表单按钮（value.buttonType 给出类型，缺省 BarItem）。 */
        button,
        /** 列表按钮（同 button，仅元素类型不同）。 */
        listbutton,
        /** 标签页（value.containerType 给出类型，缺省 TabAp）。 */
        tab;

        /**
         * Jackson entry point: the name is matched after trimming and ignoring case, so "Widget"
         * reads as widget. A null, blank or unknown name gives null rather than failing the whole
         * operation; the control handler then reports the missing type itself.
         */
        @JsonCreator
        public static ElementType fromValue(String name) {
            if (name == null) {
                return null;
            }
            String trimmed = name.trim();
            for (ElementType type : values()) {
                if (type.name().equalsIgnoreCase(trimmed)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** The key of the element the operation addresses (new key, or the key to remove or move). */
    private String value;

    /** The key of the owning scope; may be null or empty, and may be filled in later. */
    private String parentScope;

    private ElementType elementType;

    public MetaTarget() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParentScope() {
        return parentScope;
    }

    public void setParentScope(String parentScope) {
        this.parentScope = parentScope;
    }

    public ElementType getElementType() {
        return elementType;
    }

    public void setElementType(ElementType elementType) {
        this.elementType = elementType;
    }
}
