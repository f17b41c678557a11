/* Stand-in of the host platform's metadata model: CardEntryRowAp (not part of the product). */
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.form.ContainerAp;

/**
 * A row panel of a card entry; card fields hang under it.
 */
public class CardEntryRowAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;
}
