/* Stand-in of the host platform's metadata model: ParentBasedataField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A field referring to a parent base data row; a reference to a base data entity.
 */
public class ParentBasedataField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
