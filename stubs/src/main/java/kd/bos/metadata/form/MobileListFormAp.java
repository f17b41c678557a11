/* Stand-in of the host platform's metadata model: MobileListFormAp (not part of the product). */
package kd.bos.metadata.form;

/**
 * The root control of a mobile list form layout.
 */
public class MobileListFormAp extends FormAp {

    private static final long serialVersionUID = 1L;
}
