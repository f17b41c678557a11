/*
 * Request of AppService.publishApp: the app, named by id or number, and the action, which must be
 * exactly "enable" or "disable".
 */
package kd.bos.designer.app;

import java.io.Serializable;

/**
 * 发布（启用/禁用）应用参数
 *
 * <p>bizAppId 与 bizAppNumber 至少传一个；action 只能是 enable 或 disable（区分大小写）</p>
 */
public class AppPublishParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 应用ID */
    private String bizAppId;

    /** 应用编码 */
    private String bizAppNumber;

    /** 操作：enable 启用，disable 禁用 */
    private String action;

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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
