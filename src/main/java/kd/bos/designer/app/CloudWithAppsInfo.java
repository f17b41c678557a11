/*
 * One business cloud with the apps that belong to it, as AppService.listAllCloudsAndApps returns
 * it. The app list is created with the object and is never null, so a cloud without apps carries an
 * empty list and the listing can add to it directly.
 */
package kd.bos.designer.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务云及其下属应用信息
 */
public class CloudWithAppsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 业务云ID */
    private String cloudId;

    /** 业务云编码 */
    private String cloudNumber;

    /** 业务云名称 */
    private String cloudName;

    /** 业务云描述 */
    private String cloudDescription;

    /** 下属应用，非 null，可直接追加 */
    private final List<SimpleAppInfo> apps = new ArrayList<>();

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getCloudDescription() {
        return cloudDescription;
    }

    public void setCloudDescription(String cloudDescription) {
        this.cloudDescription = cloudDescription;
    }

    public List<SimpleAppInfo> getApps() {
        return apps;
    }
}
