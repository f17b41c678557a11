/* Stand-in of the host platform's metadata model: CityField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A city field; a reference to a base data entity.
 */
public class CityField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
