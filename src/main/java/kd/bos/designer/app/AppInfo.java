/*
 * Detail record of one app as AppService.getApp returns it. Every value is the text of the stored
 * bos_devportal_bizapp field; the two times are the text of the stored dates and read "null" when a
 * date is missing.
 */
package kd.bos.designer.app;

import java.io.Serializable;

/**
 * 应用详情信息
 */
public class AppInfo implements Serializable {

    /**
     * Kept at 1L on purpose: changing it makes Java serialization reject instances written with
     * the old value, while adding new fields under the same value keeps old streams readable, with
     * the new fields left null.
     */
    private static final long serialVersionUID = 1L;

    /** 应用ID */
    private String id;

    /** 应用编码 */
    private String number;

    /** 应用名称 */
    private String name;

    /** 应用描述 */
    private String description;

    /** 所属业务云ID */
    private String bizCloudId;

    /** 所属业务云名称 */
    private String bizCloudName;

    /** 应用类型，"2" 表示扩展应用 */
    private String devType;

    /** 发布状态，"1" 禁用，"2" 启用 */
    private String deploystatus;

    /** 是否可见 */
    private String visible;

    /** 打开方式 */
    private String openType;

    /** 首页地址 */
    private String homeURL;

    /** 首页表单ID */
    private String mainFormId;

    /** 首页表单编码 */
    private String mainFormName;

    /** 原应用ID（扩展应用） */
    private String parentId;

    /** 主应用ID */
    private String masterId;

    /** 开发商标识 */
    private String isv;

    /** 创建时间 */
    private String createTime;

    /** 修改时间 */
    private String modifyTime;

    /**
     * The id is text, so compare ids with equals rather than ==; every getter here returns its
     * field as set, or null when the setter was never called.
     */
    public String getId() {
        return id;
    }

    /**
     * Setters store the value as given, with no trimming or checks, so an empty string stays empty
     * and is never turned into null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBizCloudId() {
        return bizCloudId;
    }

    public void setBizCloudId(String bizCloudId) {
        this.bizCloudId = bizCloudId;
    }

    public String getBizCloudName() {
        return bizCloudName;
    }

    public void setBizCloudName(String bizCloudName) {
        this.bizCloudName = bizCloudName;
    }

    /**
     * Test with "2".equals(getDevType()) so that a null type, as on an object that was never
     * filled, reads as not an extension instead of throwing.
     */
    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**
     * Only "1" and "2" have a stated meaning; a test such as !"2".equals(getDeploystatus()) also
     * treats null or any other text as disabled.
     */
    public String getDeploystatus() {
        return deploystatus;
    }

    public void setDeploystatus(String deploystatus) {
        this.deploystatus = deploystatus;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getHomeURL() {
        return homeURL;
    }

    public void setHomeURL(String homeURL) {
        this.homeURL = homeURL;
    }

    public String getMainFormId() {
        return mainFormId;
    }

    public void setMainFormId(String mainFormId) {
        this.mainFormId = mainFormId;
    }

    public String getMainFormName() {
        return mainFormName;
    }

    public void setMainFormName(String mainFormName) {
        this.mainFormName = mainFormName;
    }

    /**
     * Nothing here ties parentId to devType: the two are set independently, so do not infer an
     * extension from a non-null parentId alone.
     */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /**
     * The time is text, not a date, so sorting on it is plain string order, and the text "null" of
     * a missing date passes a null check and sorts after any time that starts with a digit.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Same text form as createTime; parse both before comparing them, since string order need not
     * match time order.
     */
    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
