/*
 * Turns an IndustryVersionInfo into the flat outward record with domain, isv, version and upgrade
 * time, which the query API returns in lists. The static from method is the only place that fills
 * the fields from a source object. It picks which version string to expose and trims the upgrade
 * time to second precision.
 */
package kd.bos.designer.ai.webapi.version;

import java.io.Serializable;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dbversion.IndustryVersionInfo;

/**
 * 领域版本信息DTO，对外输出的数据结构
 *
 */
public class DomainVersionDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 领域编码 */
    private String domain;

    /** 所属企业 */
    private String isv;

    /** 版本号，优先取完整版本号 */
    private String version;

    /** 升级时间，格式：yyyy-MM-dd HH:mm:ss */
    private String upgradeTime;

    /**
     * 从版本信息组装DTO
     */
    public static DomainVersionDTO from(IndustryVersionInfo info) {
        DomainVersionDTO dto = new DomainVersionDTO();
        dto.setDomain(info.getProductNumber());
        dto.setIsv(info.getIsv());
        // A non-blank full version wins over the short version, so a blank or whitespace-only full
        // version falls back to getVersion(), which may itself be null.
        dto.setVersion(StringUtils.isNotBlank(info.getFullVersion()) ? info.getFullVersion() : info.getVersion());
        dto.setUpgradeTime(formatUpgradeTime(info.getUpgradeTime()));
        return dto;
    }

    /**
     * 升级时间格式化：截断为 yyyy-MM-dd HH:mm:ss（19位）；不足19位或第20位不是"."，原样返回。
     */
    private static String formatUpgradeTime(String rawUpgradeTime) {
        // Truncation needs all three checks: length 23 with '.' at index 19 becomes the first 19
        // characters. Null, a 19-character value, or a longer value whose index 19 is not '.'
        // comes back unchanged.
        if (rawUpgradeTime != null && rawUpgradeTime.length() > 19 && rawUpgradeTime.charAt(19) == '.') {
            return rawUpgradeTime.substring(0, 19);
        }
        return rawUpgradeTime;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(String upgradeTime) {
        this.upgradeTime = upgradeTime;
    }
}
