/* Stand-in of the host platform's metadata model: HtmlAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * An HTML content control.
 */
public class HtmlAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String htmlContent;

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}
