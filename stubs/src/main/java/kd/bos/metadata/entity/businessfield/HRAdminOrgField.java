/* Stand-in of the host platform's metadata model: HRAdminOrgField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * An HR administrative organization field; a reference to a base data entity.
 */
public class HRAdminOrgField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
