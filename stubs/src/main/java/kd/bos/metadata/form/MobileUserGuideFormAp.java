/* Stand-in of the host platform's metadata model: MobileUserGuideFormAp (not part of the product). */
package kd.bos.metadata.form;

/**
 * The root control of a mobile user guide form layout.
 */
public class MobileUserGuideFormAp extends FormAp {

    private static final long serialVersionUID = 1L;
}
