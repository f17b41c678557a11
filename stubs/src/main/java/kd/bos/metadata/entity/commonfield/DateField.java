/* Stand-in of the host platform's metadata model: DateField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A date field.
 */
public class DateField extends Field<Object> {

    private static final long serialVersionUID = 1L;
}
