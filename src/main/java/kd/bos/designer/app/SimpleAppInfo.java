/*
 * List entry of one app inside a CloudWithAppsInfo, as AppService.listAllCloudsAndApps returns it.
 */
package kd.bos.designer.app;

import java.io.Serializable;

/**
 * 应用简要信息
 */
public class SimpleAppInfo implements Serializable {

    /**
     * Kept at 1L; changing it makes entries serialized under the old value unreadable by Java
     * serialization.
     */
    private static final long serialVersionUID = 1L;

    /** 应用ID */
    private String id;

    /** 应用编码 */
    private String number;

    /** 应用名称 */
    private String name;

    /** 应用描述 */
    private String description;

    /**
     * All four fields start null and are filled only through the setters, with no defaults, so an
     * entry built without setDescription reports a null description.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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
}
