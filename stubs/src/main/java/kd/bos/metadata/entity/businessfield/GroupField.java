/* Stand-in of the host platform's metadata model: GroupField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A group field; a reference to a base data entity.
 */
public class GroupField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
