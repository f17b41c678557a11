/* Stand-in of the host platform's metadata model: AbstractMetadata (not part of the product). */
package kd.bos.metadata;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * The common part of a design-time metadata document (a form layout or an entity model): its id,
 * number (key), name, model type, owning developer (ISV), app and inheritance path.
 */
public abstract class AbstractMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String key;
    private LocaleString name;
    private String modelType;
    private String isv;
    private String bizappId;
    private String inheritPath;
    private boolean enableGlobalExtLimits;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The number of the document (for a form, the form number). */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The model type, for example "BillFormModel" or "ReportFormModel". */
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /** The id of the owning developer (ISV); blank when there is none. */
    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /** The id of the business app the document belongs to. */
    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    /** The ids of the documents this one inherits from, as stored with it. */
    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public boolean isEnableGlobalExtLimits() {
        return enableGlobalExtLimits;
    }

    public void setEnableGlobalExtLimits(boolean enableGlobalExtLimits) {
        this.enableGlobalExtLimits = enableGlobalExtLimits;
    }
}
