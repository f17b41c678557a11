/* Stand-in of the host platform's metadata model: ProdcutLineField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A product line field (the class name spelled as the host spells it); a reference to a base data entity.
 */
public class ProdcutLineField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
