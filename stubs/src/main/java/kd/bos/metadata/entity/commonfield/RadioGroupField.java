/* Stand-in of the host platform's metadata model: RadioGroupField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A radio group field: a combo field whose options are shown as radio buttons.
 */
public class RadioGroupField extends ComboField {

    private static final long serialVersionUID = 1L;
}
