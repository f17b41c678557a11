/*
 * One menu as AppMenuService returns it: a node of the menu tree of queryMenuTree, and the detail
 * record of getMenu. Localized texts are flattened to plain text. children is set only when the
 * tree is built with includeChildren, and is null otherwise.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;
import java.util.List;

/**
 * 菜单节点信息
 *
 * <p>用于菜单树和菜单详情的输出</p>
 */
public class AppMenuNodeInfo implements Serializable {

    /**
     * An explicit serialVersionUID stops Java serialization from deriving one from the class
     * shape, so serialized nodes still read back after compatible changes to the members.
     */
    private static final long serialVersionUID = 1L;

    /** 菜单ID */
    private String menuId;

    /** 菜单编码 */
    private String menuNumber;

    /** 菜单名称 */
    private String name;

    /** 父菜单ID，一级菜单为应用ID */
    private String parentMenuId;

    /** 排序号 */
    private int seq;

    /** 菜单类型 */
    private String menuType;

    /** 表单ID */
    private String formId;

    /** 表单编码 */
    private String formNumber;

    /** 表单名称 */
    private String formName;

    /** 链接地址 */
    private String linkUrl;

    /** 打开方式 */
    private String openType;

    /** 是否可见 */
    private String visible;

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

    /** 开发类型 */
    private String devType;

    /** 下级菜单，仅在包含下级菜单时设置 */
    private List<AppMenuNodeInfo> children;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuNumber() {
        return menuNumber;
    }

    public void setMenuNumber(String menuNumber) {
        this.menuNumber = menuNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A top-level menu reports the app id here instead of null, so a null test alone cannot pick
     * out the top-level menus.
     */
    public String getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(String parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    /**
     * This is a primitive int, so a node whose seq was never set reads as 0 and cannot be told
     * apart from a real 0.
     */
    public int getSeq() {
        return seq;
    }

    /**
     * The setter takes an int, while AppMenuUpdateParam carries seq as a nullable Short. A Short
     * value widens here without loss, but a null Short unboxed into this call throws
     * NullPointerException.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    /**
     * Visibility is text, not a boolean. The update request uses "1" for visible and "0" for
     * hidden, so compare strings instead of parsing.
     */
    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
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

    /**
     * The open parameter is kept as one string; this class neither parses it nor checks it against
     * parameterType.
     */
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

    /**
     * Several bill type ids travel here as one string, not a list, and nothing in this class
     * splits it.
     */
    public String getBillTypeIds() {
        return billTypeIds;
    }

    public void setBillTypeIds(String billTypeIds) {
        this.billTypeIds = billTypeIds;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to the returned list changes this
     * node's children. Callers must test for null before iterating.
     */
    public List<AppMenuNodeInfo> getChildren() {
        return children;
    }

    /**
     * Stores the given list without copying it. A builder can keep filling the list after this
     * call, and the node sees those additions.
     */
    public void setChildren(List<AppMenuNodeInfo> children) {
        this.children = children;
    }
}
