/*
 * Stand-in of the host platform (not part of the product): the metadata of one business app, kept
 * Java-serialized with the app's row (T_META_BIZAPP.FAPPMETA) by AppMetaServiceHelper.
 */
package kd.bos.metadata.devportal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;

/**
 * The metadata of one business app: the app element (the app's properties, mirroring its
 * bos_devportal_bizapp row) and its live menu list.
 */
public class AppMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AppElement appElement = new AppElement();
    private final List<AppMenuElement> appMenus = new ArrayList<>();

    /** The app element. */
    public AppElement getAppElement() {
        return appElement;
    }

    /** The menus of the app: the same mutable list on every call. */
    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    public String getId() {
        return appElement.getId();
    }

    public String getNumber() {
        return appElement.getNumber();
    }

    public String getBizCloudID() {
        return appElement.text("bizcloud");
    }

    /**
     * The app itself: its bos_devportal_bizapp property values by property name (a reference holds
     * the referenced id), plus values the row does not hold (such as the creating user).
     */
    public static class AppElement implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Map<String, Object> properties = new LinkedHashMap<>();

        /** The property values, by property name (live). */
        public Map<String, Object> getProperties() {
            return properties;
        }

        String text(String property) {
            Object value = properties.get(property);
            return value == null ? null : value.toString();
        }

        public String getId() {
            return text("id");
        }

        public String getNumber() {
            return text("number");
        }

        public LocaleString getName() {
            String name = text("name");
            return name == null ? null : new LocaleString(name);
        }

        public void setMainFormID(String mainFormId) {
            properties.put("mainformid", mainFormId);
        }

        public void setMainFormName(String mainFormName) {
            properties.put("mainformname", mainFormName);
        }
    }
}
