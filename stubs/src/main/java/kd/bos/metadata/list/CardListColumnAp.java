/* Stand-in of the host platform's metadata model: CardListColumnAp (not part of the product). */
package kd.bos.metadata.list;

import kd.bos.metadata.form.ControlAp;

/**
 * A column of a card list.
 */
public class CardListColumnAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
