/* Stand-in of the host platform's metadata model: MaterielField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A material field; a reference to a base data entity.
 */
public class MaterielField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
