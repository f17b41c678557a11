/* Stand-in of the host platform's metadata model: ComboItem (not part of the product). */
package kd.bos.metadata.entity.commonfield;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One option of a combo field: its sequence number, caption and stored value.
 */
public class ComboItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int seq;
    private final LocaleString caption;
    private final String value;

    public ComboItem(int seq, LocaleString caption, String value) {
        this.seq = seq;
        this.caption = caption;
        this.value = value;
    }

    public int getSeq() {
        return seq;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }
}
