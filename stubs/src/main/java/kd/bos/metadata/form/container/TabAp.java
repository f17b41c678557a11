/* Stand-in of the host platform's metadata model: TabAp (not part of the product). */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ContainerAp;

/**
 * A tab control; its tab pages are its children.
 */
public class TabAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean hideNavigation;
    private boolean canSlide;
    private int tabStyle;
    private boolean canCloseAll;
    private String defaultActivePage;
    private boolean canFull;
    private List<Object> tabPageOperationItems;

    public boolean isHideNavigation() {
        return hideNavigation;
    }

    public void setHideNavigation(boolean hideNavigation) {
        this.hideNavigation = hideNavigation;
    }

    public boolean isCanSlide() {
        return canSlide;
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public int getTabStyle() {
        return tabStyle;
    }

    public void setTabStyle(int tabStyle) {
        this.tabStyle = tabStyle;
    }

    public boolean isCanCloseAll() {
        return canCloseAll;
    }

    public void setCanCloseAll(boolean canCloseAll) {
        this.canCloseAll = canCloseAll;
    }

    public String getDefaultActivePage() {
        return defaultActivePage;
    }

    public void setDefaultActivePage(String defaultActivePage) {
        this.defaultActivePage = defaultActivePage;
    }

    public boolean isCanFull() {
        return canFull;
    }

    public void setCanFull(boolean canFull) {
        this.canFull = canFull;
    }

    public List<Object> getTabPageOperationItems() {
        return tabPageOperationItems;
    }

    public void setTabPageOperationItems(List<Object> tabPageOperationItems) {
        this.tabPageOperationItems = tabPageOperationItems == null ? null : new ArrayList<>(tabPageOperationItems);
    }
}
