/* Stand-in of the host platform's metadata model: ImageAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * An image control.
 */
public class ImageAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String imageKey;
    private String imageHoverKey;
    private boolean clickable;
    private boolean imageZoom;
    private boolean sectionMagnifier;
    private String defaultImgKey;

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getImageHoverKey() {
        return imageHoverKey;
    }

    public void setImageHoverKey(String imageHoverKey) {
        this.imageHoverKey = imageHoverKey;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isImageZoom() {
        return imageZoom;
    }

    public void setImageZoom(boolean imageZoom) {
        this.imageZoom = imageZoom;
    }

    public boolean isSectionMagnifier() {
        return sectionMagnifier;
    }

    public void setSectionMagnifier(boolean sectionMagnifier) {
        this.sectionMagnifier = sectionMagnifier;
    }

    public String getDefaultImgKey() {
        return defaultImgKey;
    }

    public void setDefaultImgKey(String defaultImgKey) {
        this.defaultImgKey = defaultImgKey;
    }
}
