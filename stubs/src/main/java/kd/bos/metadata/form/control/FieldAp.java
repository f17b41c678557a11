/* Stand-in of the host platform's metadata model: FieldAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

/**
 * A field control; it shows one field of the data model, named by id and held as an object.
 */
public class FieldAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String fieldId;
    private Field<?> field;
    private String textBtnIcon;
    private String basedataBtnIcon;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public Field<?> getField() {
        return field;
    }

    public void setField(Field<?> field) {
        this.field = field;
    }

    public String getTextBtnIcon() {
        return textBtnIcon;
    }

    public void setTextBtnIcon(String textBtnIcon) {
        this.textBtnIcon = textBtnIcon;
    }

    public String getBasedataBtnIcon() {
        return basedataBtnIcon;
    }

    public void setBasedataBtnIcon(String basedataBtnIcon) {
        this.basedataBtnIcon = basedataBtnIcon;
    }
}
