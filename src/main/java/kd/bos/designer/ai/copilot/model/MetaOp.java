/*
 * One AI-generated metadata operation as the copilot handlers receive it: the target it addresses,
 * the definition it carries (a JSON object for add operations, read by the handlers as a map) and
 * the optional extra settings such as the parent key, the insertion index, the destination of a
 * move or the field to insert after. It is a plain Jackson bean; unknown JSON properties, such as
 * the operation name, are ignored.
 */
package kd.bos.designer.ai.copilot.model;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 元数据操作：目标（target）、定义（value）与扩展参数（extra）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaOp {

    private MetaTarget target;

    /**
     * Kept as Object: add operations carry a JSON object, which Jackson reads as a Map, and the
     * handlers cast it themselves.
     */
    private Object value;

    /** Optional settings; null when the operation has none. */
    private Map<String, Object> extra;

    public MetaOp() {
    }

    public MetaTarget getTarget() {
        return target;
    }

    public void setTarget(MetaTarget target) {
        this.target = target;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }
}
