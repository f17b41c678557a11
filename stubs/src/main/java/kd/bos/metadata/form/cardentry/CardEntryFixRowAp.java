/* Stand-in of the host platform's metadata model: CardEntryFixRowAp (not part of the product). */
package kd.bos.metadata.form.cardentry;

/**
 * A fixed row panel of a card entry.
 */
public class CardEntryFixRowAp extends CardEntryRowAp {

    private static final long serialVersionUID = 1L;
}
