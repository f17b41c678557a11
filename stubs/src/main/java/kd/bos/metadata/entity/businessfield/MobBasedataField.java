/* Stand-in of the host platform's metadata model: MobBasedataField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * A base data field of mobile forms; a reference to a base data entity.
 */
public class MobBasedataField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
