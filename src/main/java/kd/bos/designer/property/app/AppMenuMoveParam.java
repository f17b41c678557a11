/*
 * Request of AppMenuService.moveMenu: the app, named by id or number, the required menu id and the
 * direction, exactly "up" or "down", in which the menu swaps places with its neighbouring sibling.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;

/**
 * 移动菜单参数
 *
 * <p>bizAppId 与 bizAppNumber 至少传一个，menuId 必填；direction 只能是 up 或 down</p>
 */
public class AppMenuMoveParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 应用ID，优先于 bizAppNumber */
    private String bizAppId;

    /** 应用编码 */
    private String bizAppNumber;

    /** 菜单ID，必填 */
    private String menuId;

    /** 移动方向：up 上移，down 下移 */
    private String direction;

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

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
