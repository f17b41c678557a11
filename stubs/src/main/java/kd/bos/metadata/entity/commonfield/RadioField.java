/* Stand-in of the host platform's metadata model: RadioField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A radio button field; it names its radio group field by id and holds the value of one option.
 */
public class RadioField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String group;
    private String items;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }
}
