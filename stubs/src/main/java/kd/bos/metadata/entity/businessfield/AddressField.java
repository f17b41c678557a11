/* Stand-in of the host platform's metadata model: AddressField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * An address field; a reference to a base data entity.
 */
public class AddressField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
