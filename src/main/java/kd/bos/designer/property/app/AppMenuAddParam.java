/*
 * Request of AppMenuService.addMenu. The app is named by id or number and the menu name is
 * required. Menu type, open type and visibility default to "page", "MainNewTabPage" and "1" when
 * null; a blank parent means a top-level menu, and a null seq puts the menu after its siblings. The
 * optional display fields are copied to the menu as they are, null included.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;

/**
 * 新增菜单参数
 *
 * <p>bizAppId 与 bizAppNumber 至少传一个，name 必填；未指定 parentMenuId 时作为应用的一级菜单</p>
 */
public class AppMenuAddParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 应用ID，优先于 bizAppNumber */
    private String bizAppId;

    /** 应用编码 */
    private String bizAppNumber;

    /** 菜单名称，必填 */
    private String name;

    /** 菜单类型：page 页面，link 链接；默认 page */
    private String menuType;

    /** 打开方式：MainNewTabPage、NewWindow、Modal；默认 MainNewTabPage */
    private String openType;

    /** 是否可见：1 可见，0 不可见；默认 1 */
    private String visible;

    /** 表单编码，页面类型菜单使用 */
    private String formNumber;

    /** 链接地址，链接类型菜单使用 */
    private String linkUrl;

    /** 父菜单ID，为空时作为一级菜单 */
    private String parentMenuId;

    /** 菜单描述 */
    private String description;

    /** 菜单标题 */
    private String caption;

    /** 打开参数 */
    private String parameter;

    /** 参数类型 */
    private String parameterType;

    /** 权限项 */
    private String permission;

    /** 矢量图标 */
    private String vectorImage;

    /** 快捷图标 */
    private String iconShortcut;

    /** 单据类型ID */
    private String billTypeId;

    /** 单据类型ID集合 */
    private String billTypeIds;

    /** 排序号，为空时排在同级菜单最后 */
    private Short seq;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(String parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameterType() {
        return parameterType;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getVectorImage() {
        return vectorImage;
    }

    public void setVectorImage(String vectorImage) {
        this.vectorImage = vectorImage;
    }

    public String getIconShortcut() {
        return iconShortcut;
    }

    public void setIconShortcut(String iconShortcut) {
        this.iconShortcut = iconShortcut;
    }

    public String getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(String billTypeId) {
        this.billTypeId = billTypeId;
    }

    public String getBillTypeIds() {
        return billTypeIds;
    }

    public void setBillTypeIds(String billTypeIds) {
        this.billTypeIds = billTypeIds;
    }

    public Short getSeq() {
        return seq;
    }

    public void setSeq(Short seq) {
        this.seq = seq;
    }
}
