/* Stand-in of the host platform's metadata model: CodeEditAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A code editor control.
 */
public class CodeEditAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String fileType;
    private String codeEditTheme;
    private boolean showLineNumber;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getCodeEditTheme() {
        return codeEditTheme;
    }

    public void setCodeEditTheme(String codeEditTheme) {
        this.codeEditTheme = codeEditTheme;
    }

    public boolean isShowLineNumber() {
        return showLineNumber;
    }

    public void setShowLineNumber(boolean showLineNumber) {
        this.showLineNumber = showLineNumber;
    }
}
