/* Stand-in of the host platform's metadata model: MobileFormAp (not part of the product). */
package kd.bos.metadata.form;

/**
 * The root control of a mobile form layout.
 */
public class MobileFormAp extends FormAp {

    private static final long serialVersionUID = 1L;
}
