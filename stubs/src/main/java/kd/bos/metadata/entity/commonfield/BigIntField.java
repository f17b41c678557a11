/* Stand-in of the host platform's metadata model: BigIntField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A long integer field.
 */
public class BigIntField extends Field<Object> {

    private static final long serialVersionUID = 1L;
}
