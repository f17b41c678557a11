/* Stand-in of the host platform's metadata model: HRMulPositionField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A multi-select HR position field; a multi-select reference to a base data entity.
 */
public class HRMulPositionField extends MulBasedataField {

    private static final long serialVersionUID = 1L;
}
