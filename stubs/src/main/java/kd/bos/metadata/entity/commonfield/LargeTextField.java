/* Stand-in of the host platform's metadata model: LargeTextField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A large text field.
 */
public class LargeTextField extends TextField {

    private static final long serialVersionUID = 1L;
}
