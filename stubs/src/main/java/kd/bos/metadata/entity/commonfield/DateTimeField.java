/* Stand-in of the host platform's metadata model: DateTimeField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A date and time field.
 */
public class DateTimeField extends Field<Object> {

    private static final long serialVersionUID = 1L;
}
