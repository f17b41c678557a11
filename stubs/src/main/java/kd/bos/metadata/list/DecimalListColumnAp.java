/* Stand-in of the host platform's metadata model: DecimalListColumnAp (not part of the product). */
package kd.bos.metadata.list;

/**
 * A number column of a bill list.
 */
public class DecimalListColumnAp extends ListColumnAp {

    private static final long serialVersionUID = 1L;
}
