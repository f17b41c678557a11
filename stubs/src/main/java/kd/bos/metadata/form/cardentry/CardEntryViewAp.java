/* Stand-in of the host platform's metadata model: CardEntryViewAp (not part of the product). */
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.form.ContainerAp;

/**
 * The view panel of a card entry.
 */
public class CardEntryViewAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private int layoutStyle;

    public int getLayoutStyle() {
        return layoutStyle;
    }

    public void setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
    }
}
