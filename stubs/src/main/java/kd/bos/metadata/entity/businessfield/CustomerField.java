/* Stand-in of the host platform's metadata model: CustomerField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A customer field; a reference to a base data entity.
 */
public class CustomerField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
