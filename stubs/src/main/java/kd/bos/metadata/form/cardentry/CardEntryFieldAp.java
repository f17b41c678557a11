/* Stand-in of the host platform's metadata model: CardEntryFieldAp (not part of the product). */
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.form.control.FieldAp;

/**
 * A field control on a card entry row.
 */
public class CardEntryFieldAp extends FieldAp {

    private static final long serialVersionUID = 1L;
}
