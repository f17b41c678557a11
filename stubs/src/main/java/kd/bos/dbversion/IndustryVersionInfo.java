/*
 * Stand-in of the host platform (not part of the product): one product's stored version record.
 */
package kd.bos.dbversion;

/**
 * A product's version record.
 */
public class IndustryVersionInfo {

    private String productNumber;
    private String isv;
    private String version;
    private String fullVersion;
    private String upgradeTime;

    public IndustryVersionInfo(String productNumber, String isv, String version, String fullVersion,
            String upgradeTime) {
        this.productNumber = productNumber;
        this.isv = isv;
        this.version = version;
        this.fullVersion = fullVersion;
        this.upgradeTime = upgradeTime;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public String getIsv() {
        return isv;
    }

    public String getVersion() {
        return version;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public String getUpgradeTime() {
        return upgradeTime;
    }
}
