/* Stand-in of the host platform's metadata model: PictureField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A picture field.
 */
public class PictureField extends Field<Object> {

    private static final long serialVersionUID = 1L;
}
