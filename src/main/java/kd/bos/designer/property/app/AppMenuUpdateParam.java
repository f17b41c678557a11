/*
 * Request of AppMenuService.updateMenu. The app is named by id or number and menuId is required.
 * Every other field is nullable and only non-null fields are applied. A parentMenuId equal to the
 * app id or number moves the menu to the top level; updateMenu then rewrites it to the app id.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;

/**
 * 修改菜单参数
 *
 * <p>bizAppId 与 bizAppNumber 至少传一个，menuId 必填；仅更新非 null 的字段</p>
 */
public class AppMenuUpdateParam implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized requests readable while the fields stay
     * compatible, instead of letting the JVM derive a new value from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /** 应用ID，优先于 bizAppNumber */
    private String bizAppId;

    /** 应用编码 */
    private String bizAppNumber;

    /** 菜单ID，必填 */
    private String menuId;

    /** 菜单名称，非 null 时不能为空白 */
    private String name;

    /** 菜单类型：page 页面，link 链接 */
    private String menuType;

    /** 打开方式：MainNewTabPage、NewWindow、Modal */
    private String openType;

    /** 是否可见：1 可见，0 不可见；隐藏时其下级菜单一并隐藏 */
    private String visible;

    /** 新的父菜单ID；传应用ID或应用编码时移到一级 */
    private String parentMenuId;

    /** 表单编码 */
    private String formNumber;

    /** 链接地址 */
    private String linkUrl;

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

    /** 排序号 */
    private Short seq;

    /**
     * Stored as given, without trimming. This class does not check that either this or
     * bizAppNumber is present.
     */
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

    /**
     * This class accepts null here, and a request built without calling this setter carries a null
     * menu id.
     */
    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    /**
     * Stored untrimmed, so a name made only of spaces reaches the service exactly as written.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getMenuType() {
        return menuType;
    }

    /**
     * Case and spelling are not normalized here, so "Page" and "page" arrive as different values.
     */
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

    /**
     * Visibility is text, not a boolean. Leaving it null, instead of repeating the current value,
     * is how a request keeps the visibility as it is.
     */
    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getParentMenuId() {
        return parentMenuId;
    }

    /**
     * Left null, the menu keeps its current parent.
     */
    public void setParentMenuId(String parentMenuId) {
        this.parentMenuId = parentMenuId;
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

    /**
     * The boxed Short lets null mean "keep the current order". A set value ranges from -32768 to
     * 32767, which is narrower than the int seq of AppMenuNodeInfo. Unboxing a null result into a
     * short or int throws NullPointerException.
     */
    public Short getSeq() {
        return seq;
    }

    /**
     * The setter takes a Short, so an int literal needs a cast such as (short) 5, because Java
     * does not box an int into Short.
     */
    public void setSeq(Short seq) {
        this.seq = seq;
    }
}
