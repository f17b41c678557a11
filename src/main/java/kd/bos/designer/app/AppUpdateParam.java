/*
 * Request of AppService.updateApp, a partial update of one app. The app is named by id or number.
 * Every other field is a nullable reference: null leaves the stored value alone, while any non-null
 * value, the empty string included, overwrites it.
 */
package kd.bos.designer.app;

import java.io.Serializable;

/**
 * 修改应用参数
 *
 * <p>bizAppId 与 bizAppNumber 至少传一个；其余字段仅在非 null 时更新</p>
 */
public class AppUpdateParam implements Serializable {

    /**
     * Kept at 1L so that serialized requests stay readable after fields are added; new fields then
     * come back null and so are treated as not updated.
     */
    private static final long serialVersionUID = 1L;

    /** 应用ID，优先于 bizAppNumber */
    private String bizAppId;

    /** 应用编码 */
    private String bizAppNumber;

    /** 应用名称，最长50个字符 */
    private String name;

    /** 应用描述 */
    private String description;

    /** 是否可见 */
    private String visible;

    /** 首页类型，"1" 表示以 URL 作为首页 */
    private String mainFormType;

    /** 打开方式 */
    private String openType;

    /** 首页地址 */
    private String homeURL;

    /** 首页表单编码 */
    private String mainFormNumber;

    /** 应用图标 */
    private String iconUrl;

    /** 背景图片 */
    private String backImage;

    /** 分库标识，扩展应用不允许修改 */
    private String dbroute;

    /** 排序号 */
    private Integer sequence;

    /** 应用简码，保存时转为小写 */
    private String simpleNumber;

    /** 适用用户，最长100个字符 */
    private String userType;

    /** 职能类型，扩展应用不允许修改 */
    private String orgFunc;

    /** 是否所有用户可用 */
    private Boolean allUserApp;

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

    /**
     * The setter does not check the 50-character limit, so a longer name passes through this
     * object unchanged and an empty string is kept as an overwrite, not as "no change".
     */
    public void setName(String name) {
        this.name = name;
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

    /**
     * mainFormType, homeURL and mainFormNumber are separate nullable fields: setting mainFormType
     * to "1" while leaving homeURL null keeps the stored homeURL, because null means no change.
     */
    public String getMainFormType() {
        return mainFormType;
    }

    public void setMainFormType(String mainFormType) {
        this.mainFormType = mainFormType;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBackImage() {
        return backImage;
    }

    public void setBackImage(String backImage) {
        this.backImage = backImage;
    }

    public String getDbroute() {
        return dbroute;
    }

    /**
     * This object does not know whether the target app is an extension, so setting dbroute here is
     * never refused; leave it null when updating an extension app, and do the same for orgFunc.
     */
    public void setDbroute(String dbroute) {
        this.dbroute = dbroute;
    }

    /**
     * Integer rather than int so that null can mean "leave the order alone"; with a primitive, an
     * unset field would read 0 and overwrite the stored sequence.
     */
    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /**
     * The case is kept exactly as given and lowercasing happens only on save, so after
     * setSimpleNumber("HR") this getter still returns "HR".
     */
    public String getSimpleNumber() {
        return simpleNumber;
    }

    public void setSimpleNumber(String simpleNumber) {
        this.simpleNumber = simpleNumber;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    /**
     * Boolean has three states here: null leaves the stored flag, while TRUE and FALSE overwrite
     * it; unboxing a null into a boolean would throw.
     */
    public Boolean getAllUserApp() {
        return allUserApp;
    }

    public void setAllUserApp(Boolean allUserApp) {
        this.allUserApp = allUserApp;
    }
}
