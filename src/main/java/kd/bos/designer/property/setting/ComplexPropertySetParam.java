/*
 * Request of ComplexPropertyRouter.route: the form (by number), the exact complexType naming the
 * property, the key of the element for element-level types, and the untyped data. The data is
 * left as it came (a Map, a List, a String or any other value); the router decides per
 * complexType which shape it must have.
 */
package kd.bos.designer.property.setting;

import java.io.Serializable;

/**
 * 复杂属性设置参数
 *
 * <p>formNumber 与 complexType 必填；元素级属性另需 elementKey；data 的类型由 complexType 决定</p>
 */
public class ComplexPropertySetParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 表单编码，必填 */
    private String formNumber;

    /** 复杂属性类型，必填，区分大小写，如 comboItems、ReportColumns */
    private String complexType;

    /** 元素标识（字段或控件的 key），元素级属性必填 */
    private String elementKey;

    /** 属性数据：Map、List、字符串或其他值 */
    private Object data;

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getElementKey() {
        return elementKey;
    }

    public void setElementKey(String elementKey) {
        this.elementKey = elementKey;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
