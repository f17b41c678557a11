/* Stand-in of the host platform's metadata model: HRPositionField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * An HR position field; a reference to a base data entity.
 */
public class HRPositionField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
