/* Stand-in of the host platform's metadata model: SupplierField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A supplier field; a reference to a base data entity.
 */
public class SupplierField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
