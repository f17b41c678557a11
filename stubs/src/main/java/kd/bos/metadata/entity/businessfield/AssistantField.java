/* Stand-in of the host platform's metadata model: AssistantField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

/**
 * An auxiliary data field; a reference to a base data entity.
 */
public class AssistantField extends BasedataField {

    private static final long serialVersionUID = 1L;
}
