/* Stand-in of the host platform's metadata model: CurrencyField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A currency field; a reference to a base data entity.
 */
public class CurrencyField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
