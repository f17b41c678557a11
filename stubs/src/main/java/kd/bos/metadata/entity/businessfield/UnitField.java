/* Stand-in of the host platform's metadata model: UnitField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A measurement unit field.
 */
public class UnitField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
