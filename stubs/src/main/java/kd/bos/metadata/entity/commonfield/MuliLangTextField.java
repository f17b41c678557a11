/* Stand-in of the host platform's metadata model: MuliLangTextField (not part of the product). */
package kd.bos.metadata.entity.commonfield;

/**
 * A multilingual text field.
 */
public class MuliLangTextField extends TextField {

    private static final long serialVersionUID = 1L;
}
