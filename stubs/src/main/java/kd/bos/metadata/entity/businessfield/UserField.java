/* Stand-in of the host platform's metadata model: UserField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A user field; a reference to a base data entity.
 */
public class UserField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
