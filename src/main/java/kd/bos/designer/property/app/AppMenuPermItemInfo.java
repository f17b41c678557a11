/*
 * One permission item of perm_permitem as AppMenuService.listPermItems returns it; any value may be
 * null.
 */
package kd.bos.designer.property.app;

import java.io.Serializable;

/**
 * 权限项信息
 */
public class AppMenuPermItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 权限项ID */
    private String id;

    /** 权限项编码 */
    private String number;

    /** 权限项名称 */
    private String name;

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
}
