/*
 * Request of AppMenuService.queryMenuTree. The app is named by id or number. The tree starts at the
 * given parentMenuId, or at the app itself when none is given. With includeChildren, which is true
 * unless the request says otherwise, every level below the start is returned; false returns only
 * the direct children of the start.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;

/**
 * 查询菜单树参数
 *
 * <p>bizAppId 与 bizAppNumber 至少传一个；未指定 parentMenuId 时返回应用的完整菜单树</p>
 */
public class AppMenuQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 应用ID，优先于 bizAppNumber */
    private String bizAppId;

    /** 应用编码 */
    private String bizAppNumber;

    /** 父菜单ID，为空时从应用根节点开始 */
    private String parentMenuId;

    /** 是否包含下级菜单，默认 true；为 false 时只返回直接下级 */
    private boolean includeChildren = true;

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public void setBizAppNumber(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    public String getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(String parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public boolean isIncludeChildren() {
        return includeChildren;
    }

    public void setIncludeChildren(boolean includeChildren) {
        this.includeChildren = includeChildren;
    }
}
