/*
 * Request of AppService.createApp, bound by the OpenAPI layer from the caller's JSON. Name, number
 * and one of the cloud id or number are required; every other field is optional and createApp
 * applies its own default when it is blank. The number gets the current developer's prefix before
 * it is stored.
 */
package kd.bos.designer.app;

import java.io.Serializable;

/**
 * 创建应用参数
 *
 * <p>name、number 必填，bizCloudId 与 bizCloudNumber 至少传一个；其余字段为空时使用默认值</p>
 */
public class AppCreateParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 应用名称，必填 */
    private String name;

    /** 应用编码，必填；保存时自动加上开发商前缀 */
    private String number;

    /** 所属业务云ID，优先于 bizCloudNumber */
    private String bizCloudId;

    /** 所属业务云编码 */
    private String bizCloudNumber;

    /** 应用描述，默认空串 */
    private String description;

    /** 是否可见，默认 "1" */
    private String visible;

    /** 打开方式，默认 "0" */
    private String openType;

    /** 首页地址，默认空串 */
    private String homeURL;

    /** 首页表单编码，默认空串 */
    private String mainFormNumber;

    /** 应用版本，为空时取开发平台的应用版本 */
    private String version;

    /** 应用图标，为空时使用默认图标 */
    private String iconUrl;

    /** 分库标识，默认 "sys" */
    private String dbroute;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBizCloudId() {
        return bizCloudId;
    }

    public void setBizCloudId(String bizCloudId) {
        this.bizCloudId = bizCloudId;
    }

    public String getBizCloudNumber() {
        return bizCloudNumber;
    }

    public void setBizCloudNumber(String bizCloudNumber) {
        this.bizCloudNumber = bizCloudNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getMainFormNumber() {
        return mainFormNumber;
    }

    public void setMainFormNumber(String mainFormNumber) {
        this.mainFormNumber = mainFormNumber;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDbroute() {
        return dbroute;
    }

    public void setDbroute(String dbroute) {
        this.dbroute = dbroute;
    }
}
