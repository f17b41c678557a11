/* Stand-in of the host platform's metadata model: RichTextEditorAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A rich text editor control.
 */
public class RichTextEditorAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private int richTextEditorStyle;
    private boolean autoSave;
    private boolean contentEncode;
    private int maxRichTextLength;

    public int getRichTextEditorStyle() {
        return richTextEditorStyle;
    }

    public void setRichTextEditorStyle(int richTextEditorStyle) {
        this.richTextEditorStyle = richTextEditorStyle;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean isContentEncode() {
        return contentEncode;
    }

    public void setContentEncode(boolean contentEncode) {
        this.contentEncode = contentEncode;
    }

    public int getMaxRichTextLength() {
        return maxRichTextLength;
    }

    public void setMaxRichTextLength(int maxRichTextLength) {
        this.maxRichTextLength = maxRichTextLength;
    }
}
