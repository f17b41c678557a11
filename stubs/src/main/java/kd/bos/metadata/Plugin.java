/* Stand-in of the host platform's metadata model: Plugin (not part of the product). */
package kd.bos.metadata;

import java.io.Serializable;

/**
 * A plug-in registration of a form.
 */
public class Plugin implements Serializable {

    private static final long serialVersionUID = 1L;

    private String className;
    private boolean enabled;
    private String description;
    private String bizAppId;
    private String fpk;
    private int type;
    private int rowKey;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getFpk() {
        return fpk;
    }

    public void setFpk(String fpk) {
        this.fpk = fpk;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRowKey() {
        return rowKey;
    }

    public void setRowKey(int rowKey) {
        this.rowKey = rowKey;
    }
}
