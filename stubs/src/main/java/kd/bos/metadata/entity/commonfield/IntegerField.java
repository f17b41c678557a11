/* Stand-in of the host platform's metadata model: IntegerField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * An integer field.
 */
public class IntegerField extends Field<Object> {

    private static final long serialVersionUID = 1L;
}
