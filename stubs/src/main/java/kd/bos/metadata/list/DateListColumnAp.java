/* Stand-in of the host platform's metadata model: DateListColumnAp (not part of the product). */
package kd.bos.metadata.list;

/**
 * A date column of a bill list.
 */
public class DateListColumnAp extends ListColumnAp {

    private static final long serialVersionUID = 1L;
}
