/* Stand-in of the host platform's metadata model: SubCardEntryAp (not part of the product). */
package kd.bos.metadata.form.cardentry;

/**
 * A card entry control of a sub-entry.
 */
public class SubCardEntryAp extends CardEntryAp {

    private static final long serialVersionUID = 1L;
}
