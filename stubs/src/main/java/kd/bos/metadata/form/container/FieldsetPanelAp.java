/* Stand-in of the host platform's metadata model: FieldsetPanelAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * A field set panel.
 */
public class FieldsetPanelAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private String direction;
    private boolean wrap;
    private boolean lazyLoad;
    private boolean maximize;
    private boolean hideTitle;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isWrap() {
        return wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public boolean isLazyLoad() {
        return lazyLoad;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public boolean isMaximize() {
        return maximize;
    }

    public void setMaximize(boolean maximize) {
        this.maximize = maximize;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }
}
