/*
 * Request of AppMenuService.deleteMenu: the app, named by id or number, and the required id of the
 * menu whose whole subtree is deleted.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;

/**
 * 删除菜单参数
 *
 * <p>bizAppId 与 bizAppNumber 至少传一个，menuId 必填；删除菜单及其全部下级菜单</p>
 */
public class AppMenuDeleteParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 应用ID，优先于 bizAppNumber */
    private String bizAppId;

    /** 应用编码 */
    private String bizAppNumber;

    /** 菜单ID，必填 */
    private String menuId;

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

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }
}
