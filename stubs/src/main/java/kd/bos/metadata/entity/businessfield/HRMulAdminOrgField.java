/* Stand-in of the host platform's metadata model: HRMulAdminOrgField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A multi-select HR administrative organization field; a multi-select reference to a base data entity.
 */
public class HRMulAdminOrgField extends MulBasedataField {

    private static final long serialVersionUID = 1L;
}
