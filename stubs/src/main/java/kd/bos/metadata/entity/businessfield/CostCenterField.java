/* Stand-in of the host platform's metadata model: CostCenterField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A cost center field; a reference to a base data entity.
 */
public class CostCenterField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
