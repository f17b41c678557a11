/* Stand-in of the host platform's metadata model: RequireTypeField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A requirement type field; a reference to a base data entity.
 */
public class RequireTypeField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
