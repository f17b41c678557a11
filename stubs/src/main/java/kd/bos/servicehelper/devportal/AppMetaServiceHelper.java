/*
 * Stand-in of the host platform (not part of the product): the app store. An app is one row of
 * T_META_BIZAPP (the bos_devportal_bizapp entity, so the ORM and raw SQL see it), and its AppMetadata
 * (the app element and the menus) is Java-serialized, Base64 text, into that row's FAPPMETA column.
 * The row holds the app's properties: every save writes the row first, then reloads it into the app
 * element and stores the metadata; every load refreshes the element from the current row, so a
 * change made to the row through the ORM or SQL is seen in the metadata too.
 */
package kd.bos.servicehelper.devportal;

import java.sql.Timestamp;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.StandIn;

/**
 * Saves, loads and deletes apps with their metadata.
 */
public class AppMetaServiceHelper {

    static final String ENTITY = "bos_devportal_bizapp";
    /** The row property holding the serialized metadata; not mirrored into the app element. */
    private static final String APPMETA = "appmeta";
    /** An element value that the row does not hold: the id of the user who created the app. */
    public static final String CREATOR = "creator";

    /** Saves the metadata: its app element into the app's row, then the metadata with the row. */
    public static Map<String, Object> save(AppMetadata meta) {
        if (meta == null) {
            return result(false, "应用元数据为空。");
        }
        Map<String, Object> props = meta.getAppElement().getProperties();
        String error = checkApp(text(props.get("id")), text(props.get("number")), text(props.get("name")));
        if (error == null) {
            error = checkMenus(meta);
        }
        if (error != null) {
            return result(false, error);
        }
        String id = text(props.get("id"));
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, ENTITY);
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        }
        MainEntityType type = row.getDataEntityType();
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if (type.getProperty(e.getKey()) != null && !APPMETA.equals(e.getKey())) {
                row.set(e.getKey(), e.getValue());
            }
        }
        return store(row, meta);
    }

    /** Saves a bos_devportal_bizapp object, and keeps its stored metadata's app element in step. */
    public static Map<String, Object> save(DynamicObject bizApp) {
        if (bizApp == null) {
            return result(false, "应用为空。");
        }
        String id = bizApp.getString("id");
        String error = checkApp(id, bizApp.getString("number"), bizApp.getString("name"));
        if (error != null) {
            return result(false, error);
        }
        AppMetadata meta = stored(BusinessDataServiceHelper.loadSingle(id, ENTITY));
        return store(bizApp, meta == null ? new AppMetadata() : meta);
    }

    /** The app's metadata, its element refreshed from the app's row; null for an unknown app. */
    public static AppMetadata loadAppMetadataById(String appId, boolean unused) {
        DynamicObject row = StringUtils.isBlank(appId) ? null : BusinessDataServiceHelper.loadSingle(appId, ENTITY);
        if (row == null) {
            return null;
        }
        AppMetadata meta = stored(row);
        if (meta == null) {
            meta = new AppMetadata();
        }
        mirror(row, meta);
        return meta;
    }

    /** As {@link #loadAppMetadataById}: the stand-in keeps no cache, so a save is seen at once. */
    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean unused) {
        return loadAppMetadataById(appId, unused);
    }

    /** Deletes the app's row (with its metadata) and its unit-form relations. */
    public static Map<String, Object> deleteApp(String appId) {
        if (StringUtils.isBlank(appId)) {
            return result(false, "应用ID为空。");
        }
        StandIn.update("delete from T_META_UNITRELFORM where FBIZAPP = ?", appId);
        int deleted = new MainEntityType(ENTITY).delete(new Object[] {appId});
        return deleted > 0 ? result(true, null) : result(false, String.format("应用“%s”不存在。", appId));
    }

    /** A new menu element with a fresh id. */
    public static AppMenuElement CreateBlankAppMenuElement() {
        AppMenuElement menu = new AppMenuElement();
        menu.setId(DBServiceHelper.genStringId());
        return menu;
    }

    /** Saves the row, reloads it into the app element and stores the metadata with the row. */
    private static Map<String, Object> store(DynamicObject row, AppMetadata meta) {
        row.set("modifydate", new Timestamp(System.currentTimeMillis()));
        SaveServiceHelper.save(new DynamicObject[] {row});
        String id = row.getString("id");
        mirror(BusinessDataServiceHelper.loadSingle(id, ENTITY), meta);
        meta.getAppElement().getProperties().putIfAbsent(CREATOR, RequestContext.get().getUserId());
        String data = encode(meta);
        StandIn.update("update T_META_BIZAPP set FAPPMETA = ? where FID = ?", data, id);
        row.set(APPMETA, data);
        return result(true, null);
    }

    /** Copies the row's property values into the app element (a reference as the referenced id). */
    private static void mirror(DynamicObject row, AppMetadata meta) {
        Map<String, Object> props = meta.getAppElement().getProperties();
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            if (!APPMETA.equals(e.getKey())) {
                props.put(e.getKey(), MainEntityType.toColumnValue(e.getValue()));
            }
        }
    }

    /** The metadata stored with the row, when it is this app's own (an extension copies its parent's). */
    private static AppMetadata stored(DynamicObject row) {
        String data = row == null ? null : row.getString(APPMETA);
        if (StringUtils.isBlank(data)) {
            return null;
        }
        AppMetadata meta = (AppMetadata) StandIn.deserialize(Base64.getDecoder().decode(data),
                "stand-in: the metadata stored with app " + row.getString("id"));
        return StringUtils.equals(meta.getId(), row.getString("id")) ? meta : null;
    }

    private static String encode(AppMetadata meta) {
        return Base64.getEncoder().encodeToString(StandIn.serialize(meta, "stand-in: app metadata"));
    }

    /** Null when the app may be stored; else the reason. App numbers are unique in any letter case. */
    private static String checkApp(String id, String number, String name) {
        if (StringUtils.isBlank(id)) {
            return "应用ID不能为空。";
        }
        if (StringUtils.isBlank(number)) {
            return "应用编码不能为空。";
        }
        if (StringUtils.isBlank(name)) {
            return "应用名称不能为空。";
        }
        List<Map<String, Object>> same = StandIn.rows(
                "select FID from T_META_BIZAPP where lower(FNUMBER) = lower(?) and FID <> ?", number, id);
        return same.isEmpty() ? null : String.format("应用编码“%s”已被其他应用使用。", number);
    }

    /** Null when every menu has an id of its own; else the reason. */
    private static String checkMenus(AppMetadata meta) {
        Set<String> ids = new HashSet<>();
        for (AppMenuElement menu : meta.getAppMenus()) {
            if (menu == null || StringUtils.isBlank(menu.getId())) {
                return "菜单ID不能为空。";
            }
            if (!ids.add(menu.getId())) {
                return String.format("菜单ID“%s”重复。", menu.getId());
            }
        }
        return null;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        if (message != null) {
            result.put("message", message);
        }
        return result;
    }
}
