/* Stand-in of the host platform's metadata model: AccountField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * An account field; a reference to a base data entity.
 */
public class AccountField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
