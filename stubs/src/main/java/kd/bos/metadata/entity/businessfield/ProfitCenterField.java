/* Stand-in of the host platform's metadata model: ProfitCenterField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A profit center field; a reference to a base data entity.
 */
public class ProfitCenterField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
