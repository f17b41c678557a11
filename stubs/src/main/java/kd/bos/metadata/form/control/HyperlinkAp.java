/* Stand-in of the host platform's metadata model: HyperlinkAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A hyperlink control.
 */
public class HyperlinkAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String linkUrl;
    private boolean showUnderline;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isShowUnderline() {
        return showUnderline;
    }

    public void setShowUnderline(boolean showUnderline) {
        this.showUnderline = showUnderline;
    }
}
