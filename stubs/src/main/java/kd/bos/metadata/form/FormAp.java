/* Stand-in of the host platform's metadata model: FormAp (not part of the product). */
package kd.bos.metadata.form;

/**
 * The root control of a form layout.
 */
public class FormAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;
}
