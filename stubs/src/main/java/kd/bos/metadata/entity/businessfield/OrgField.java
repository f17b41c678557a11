/* Stand-in of the host platform's metadata model: OrgField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * An organization field.
 */
public class OrgField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
