/* Stand-in of the host platform's metadata model: AttachmentPanelAp (not part of the product). */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

/**
 * An attachment panel.
 */
public class AttachmentPanelAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean collapsible;
    private boolean defaultCollapse;
    private boolean showTitle;
    private boolean showAttachmentTips;
    private boolean expandMore;
    private boolean uploadProgressBar;
    private Map<String, Object> uploadConfig;

    public boolean isCollapsible() {
        return collapsible;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public boolean isDefaultCollapse() {
        return defaultCollapse;
    }

    public void setDefaultCollapse(boolean defaultCollapse) {
        this.defaultCollapse = defaultCollapse;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowAttachmentTips() {
        return showAttachmentTips;
    }

    public void setShowAttachmentTips(boolean showAttachmentTips) {
        this.showAttachmentTips = showAttachmentTips;
    }

    public boolean isExpandMore() {
        return expandMore;
    }

    public void setExpandMore(boolean expandMore) {
        this.expandMore = expandMore;
    }

    public boolean isUploadProgressBar() {
        return uploadProgressBar;
    }

    public void setUploadProgressBar(boolean uploadProgressBar) {
        this.uploadProgressBar = uploadProgressBar;
    }

    public Map<String, Object> getUploadConfig() {
        return uploadConfig;
    }

    public void setUploadConfig(Map<String, Object> uploadConfig) {
        this.uploadConfig = uploadConfig == null ? null : new LinkedHashMap<>(uploadConfig);
    }
}
