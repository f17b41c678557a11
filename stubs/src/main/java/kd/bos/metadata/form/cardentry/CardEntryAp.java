/* Stand-in of the host platform's metadata model: CardEntryAp (not part of the product). */
package kd.bos.metadata.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ContainerAp;

/**
 * A card entry control, bound to an entry entity by id.
 */
public class CardEntryAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private String entryId;
    private boolean showHeaderLine;
    private boolean totalLineNumber;
    private List<Object> cardOperationBarItems;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public boolean isShowHeaderLine() {
        return showHeaderLine;
    }

    public void setShowHeaderLine(boolean showHeaderLine) {
        this.showHeaderLine = showHeaderLine;
    }

    public boolean isTotalLineNumber() {
        return totalLineNumber;
    }

    public void setTotalLineNumber(boolean totalLineNumber) {
        this.totalLineNumber = totalLineNumber;
    }

    public List<Object> getCardOperationBarItems() {
        return cardOperationBarItems;
    }

    public void setCardOperationBarItems(List<Object> cardOperationBarItems) {
        this.cardOperationBarItems = cardOperationBarItems == null ? null : new ArrayList<>(cardOperationBarItems);
    }
}
