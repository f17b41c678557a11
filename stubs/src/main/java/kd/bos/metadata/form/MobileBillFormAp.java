/* Stand-in of the host platform's metadata model: MobileBillFormAp (not part of the product). */
package kd.bos.metadata.form;

/**
 * The root control of a mobile bill form layout.
 */
public class MobileBillFormAp extends FormAp {

    private static final long serialVersionUID = 1L;
}
