/* Stand-in of the host platform's metadata model: ComboListColumnAp (not part of the product). */
package kd.bos.metadata.list;

/**
 * A combo column of a bill list.
 */
public class ComboListColumnAp extends ListColumnAp {

    private static final long serialVersionUID = 1L;
}
