/*
 * Request of AppService.deleteApp: the app to delete, named by id or number.
 */
package kd.bos.designer.app;

import java.io.Serializable;

/**
 * 删除应用参数
 *
 * <p>bizAppId 与 bizAppNumber 至少传一个，bizAppId 优先</p>
 */
public class AppDeleteParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 应用ID */
    private String bizAppId;

    /** 应用编码 */
    private String bizAppNumber;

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
}
