/*
 * Request of AppService.extendApp, which creates the current developer's extension of an app. The
 * original app is named by id or number. Name, description, cloud and number of the extension are
 * optional and otherwise derived from the original app. createApp also builds one of these when it
 * extends an app whose number belongs to another developer.
 */
package kd.bos.designer.app;

import java.io.Serializable;

/**
 * 扩展应用参数
 *
 * <p>bizAppId 与 bizAppNumber 至少传一个；其余字段为空时取原应用的信息</p>
 */
public class AppExtendParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 原应用ID，优先于 bizAppNumber */
    private String bizAppId;

    /** 原应用编码 */
    private String bizAppNumber;

    /** 扩展应用名称，为空时取原应用名称加 "_ext" */
    private String name;

    /** 扩展应用描述，null 时取原应用描述 */
    private String description;

    /** 所属业务云ID，为空时取原应用所属业务云 */
    private String bizCloudId;

    /** 所属业务云编码 */
    private String bizCloudNumber;

    /** 扩展应用编码，为空时按原应用编码生成；保存时转为小写 */
    private String number;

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

    public String getBizCloudNumber() {
        return bizCloudNumber;
    }

    public void setBizCloudNumber(String bizCloudNumber) {
        this.bizCloudNumber = bizCloudNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
