/* Stand-in of the host platform's metadata model: ContainerAp (not part of the product). */
package kd.bos.metadata.form;

/**
 * A plain container control; its direct children are kept by {@link ContainerBase}.
 *
 * @param <T> the control's type parameter on the host platform
 */
public class ContainerAp<T> extends ContainerBase {

    private static final long serialVersionUID = 1L;
}
