/*
 * Stand-in of the host platform (not part of the product): developer-portal helpers for apps:
 * numbers, sequence and version, the property check, the app's metadata and home page, deletion of
 * pages, recycle-bin records and what remains of an app. Apps are the bos_devportal_bizapp entity
 * (T_META_BIZAPP), stored with their metadata by AppMetaServiceHelper.
 */
package kd.bos.devportal.util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.standin.StandIn;

/**
 * Developer-portal helpers for apps.
 */
public class DevportalUtil {

    private static final String BIZAPP = "bos_devportal_bizapp";
    private static final String RECYCLEBIN = "bos_devportal_recyclebin";
    /** The version meaning "no version of its own": the caller then takes the platform's. */
    private static final String BASE_VERSION = "1.5.0";
    private static final Pattern NUMBER = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    /** The version of the app with this number, or the base version when it has none. */
    public static String getAppVerion(String appNumber) {
        DynamicObject app = StringUtils.isBlank(appNumber) ? null
                : QueryServiceHelper.queryOne(BIZAPP, "version", new QFilter[] {new QFilter("number", "=", appNumber)});
        String version = app == null ? null : app.getString("version");
        return StringUtils.isBlank(version) ? BASE_VERSION : version;
    }

    /** The highest sequence of the cloud's apps; 0 when it has none. */
    public static int getMaxSeq(String bizCloudId) {
        int max = 0;
        for (DynamicObject app : QueryServiceHelper.query(BIZAPP, "sequence",
                new QFilter[] {new QFilter("bizcloud", "=", bizCloudId)})) {
            Object seq = app.get("sequence");
            if (seq instanceof Number n && n.intValue() > max) {
                max = n.intValue();
            }
        }
        return max;
    }

    /** The number prefixed with the current developer code and "_", unless it starts with that. */
    public static String autoIsvNumber(String number) {
        String isv = AppUtils.getDeveloperInfo();
        if (StringUtils.isBlank(number) || isv == null
                || number.toLowerCase().startsWith(isv.toLowerCase() + "_")) {
            return number;
        }
        return isv + "_" + number;
    }

    /** The problems of the app's properties, one a line; empty when the app is valid. */
    public static StringBuilder checkAppProperties(DynamicObject app, FormShowParameter fsp) {
        StringBuilder errors = new StringBuilder();
        String number = app.getString("number");
        String name = app.getString("name");
        if (StringUtils.isBlank(number)) {
            line(errors, "应用编码不能为空。");
        } else if (!NUMBER.matcher(number).matches() || number.length() > 50) {
            line(errors, "应用编码只能由字母、数字和下划线组成，以字母开头，且不超过50个字符。");
        } else {
            boolean addNew = fsp == null || fsp.getStatus() == OperationStatus.ADDNEW;
            for (Map<String, Object> row : StandIn.rows("select FID from T_META_BIZAPP where lower(FNUMBER) = lower(?)",
                    number)) {
                if (addNew || !row.get("FID").equals(app.getString("id"))) {
                    line(errors, String.format("应用编码“%s”已存在。", number));
                    break;
                }
            }
        }
        if (StringUtils.isBlank(name)) {
            line(errors, "应用名称不能为空。");
        } else if (name.length() > 50) {
            line(errors, "应用名称不能超过50个字符。");
        }
        if (StringUtils.isBlank(app.getString("bizcloud"))) {
            line(errors, "业务云不能为空或不存在。");
        }
        if ("1".equals(app.getString("mainformtype")) && StringUtils.isBlank(app.getString("homeurl"))) {
            line(errors, "首页类型为URL时，首页URL不能为空。");
        }
        return errors;
    }

    /** The metadata of a new app object (its id set): its properties as the app element, no menus. */
    public static AppMetadata createNewAppMeta(DynamicObject app) {
        AppMetadata meta = new AppMetadata();
        Map<String, Object> props = meta.getAppElement().getProperties();
        app.getValues().forEach((k, v) -> props.put(k, MainEntityType.toColumnValue(v)));
        props.remove("appmeta");
        props.put(AppMetaServiceHelper.CREATOR, RequestContext.get().getUserId());
        return meta;
    }

    /**
     * Creates the app's home page: a dynamic form numbered after the app, owned by the app's
     * developer and registered to the app, saved in the metadata store. Returns its "id", its
     * "caption" (its number, which the app keeps as its main form name) and the saved "metadata";
     * null when it cannot be saved.
     */
    public static Map<String, Object> createNewPage(String appId, DynamicObject app) {
        String base = app.getString("number") + "_homepage";
        String number = base;
        for (int n = 2; !StandIn.rows("select FID from T_META_FORMDESIGN where FNUMBER = ?", number).isEmpty(); n++) {
            number = base + n;
        }
        FormMetadata form = new FormMetadata();
        form.setId(DBServiceHelper.genStringId());
        form.setKey(number);
        form.setName(new LocaleString(app.getString("name")));
        form.setModelType("DynamicFormModel");
        form.setIsv(app.getString("isv"));
        form.setBizappId(appId);
        FormAp root = new FormAp();
        root.setId(form.getId());
        root.setKey(number);
        root.setName(form.getName());
        form.getItems().add(root);
        Map<String, Object> saved = new MetadataWriter(form.getModelType()).save(new AbstractMetadata[] {form});
        if (!Boolean.TRUE.equals(saved.get("success"))) {
            return null;
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("id", form.getId());
        page.put("caption", number);
        page.put("metadata", form);
        return page;
    }

    /** The relation of the form to the app (the app being its own business unit). */
    public static DynamicObject[] createUnitRelFormObject(AppMetadata app, String appId, String formId) {
        DynamicObject rel = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
        rel.set("id", DBServiceHelper.genStringId());
        rel.set("bizapp", appId);
        rel.set("bizunit", appId);
        rel.set("form", formId);
        return new DynamicObject[] {rel};
    }

    /** The database instances (number, name) apps can be routed to. */
    public static JSONArray getDbInstanceList() {
        JSONArray list = new JSONArray();
        for (Map<String, Object> row : StandIn.rows("select FNUMBER, FNAME from T_STANDIN_DBINSTANCE order by FSEQ, FNUMBER")) {
            JSONObject item = new JSONObject();
            item.put("number", row.get("FNUMBER"));
            item.put("name", row.get("FNAME"));
            list.add(item);
        }
        return list;
    }

    /** Whether the app type is that of an extension app ("2"). */
    public static boolean isExtendApp(String type) {
        return "2".equals(type);
    }

    /** The id of the user who created the app, or null. */
    public static Long getUserByAppId(String appId) {
        AppMetadata meta = AppMetaServiceHelper.loadAppMetadataById(appId, false);
        Object creator = meta == null ? null : meta.getAppElement().getProperties().get(AppMetaServiceHelper.CREATOR);
        try {
            return creator == null ? null : Long.valueOf(creator.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Deletes a page: its stored form, its business-unit relations and, in the app, the menus that
     * open it (and the main form when it is this one).
     */
    public static Map<String, Object> deletePage(String formId, Object unused1, boolean unused2, String bizAppId,
            Object unused3, String appType, String appEntity) {
        List<Map<String, Object>> rows = StandIn.rows("select FMODELTYPE from T_META_FORMDESIGN where FID = ?", formId);
        Map<String, Object> result = new MetadataWriter(rows.isEmpty() ? null : (String) rows.get(0).get("FMODELTYPE"))
                .delFormMetadata(formId);
        StandIn.update("delete from T_META_UNITRELFORM where FFORM = ?", formId);
        AppMetadata app = StringUtils.isBlank(bizAppId) ? null : AppMetaServiceHelper.loadAppMetadataById(bizAppId, false);
        if (app != null) {
            Map<String, Object> props = app.getAppElement().getProperties();
            boolean mainForm = formId.equals(props.get("mainformid"));
            if (app.getAppMenus().removeIf(m -> formId.equals(m.getFormId())) || mainForm) {
                if (mainForm) {
                    app.getAppElement().setMainFormID(" ");
                    app.getAppElement().setMainFormName(" ");
                }
                AppMetaServiceHelper.save(app);
            }
        }
        return result;
    }

    /** A recycle-bin record of a script about to be deleted (not yet saved). */
    public static DynamicObject createRecycleBinScriptData(String scriptId, String reason) {
        DynamicObject script = BusinessDataServiceHelper.loadSingle(scriptId, "ide_pluginscript");
        return recycleBin("script", scriptId, script == null ? null : script.getString("txt_scriptnumber"),
                script == null ? null : script.getString("bizappid"), reason, script);
    }

    /** A recycle-bin record of an app about to be deleted (not yet saved). */
    public static DynamicObject createRecycleBinAppData(String bizAppId, String bizAppNumber, String reason) {
        return recycleBin("app", bizAppId, bizAppNumber, bizAppId, reason,
                BusinessDataServiceHelper.loadSingle(bizAppId, BIZAPP));
    }

    /** What the app still has: its pages, scripts and unit tests by kind (ids); empty when nothing. */
    public static JSONObject deleteAppChecking(String bizAppId) {
        JSONObject remaining = new JSONObject(new LinkedHashMap<>());
        List<String> pages = new ArrayList<>();
        StandIn.rows("select FID from T_META_FORMDESIGN where FBIZAPPID = ?", bizAppId)
                .forEach(r -> pages.add((String) r.get("FID")));
        remaining.put("page", pages);
        remaining.put("script", ids("ide_pluginscript", bizAppId));
        remaining.put("unittest", ids("ide_unit_test_detail", bizAppId));
        remaining.values().removeIf(v -> ((List<?>) v).isEmpty());
        return remaining;
    }

    /** The number of extensions of the app (field = the app id) by the current developer, as text. */
    public static String getParallelExtCountByIsv(String bizAppId, String entity, String field) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(field, "=", bizAppId));
        String isv = AppUtils.getDeveloperInfo();
        if (isv != null) {
            filters.add(new QFilter("isv", "=", isv));
        }
        return String.valueOf(QueryServiceHelper.query(entity, "id", filters.toArray(new QFilter[0])).size());
    }

    private static List<String> ids(String entity, String bizAppId) {
        List<String> ids = new ArrayList<>();
        QueryServiceHelper.query(entity, "id", new QFilter[] {new QFilter("bizappid", "=", bizAppId)})
                .forEach(r -> ids.add(r.getString("id")));
        return ids;
    }

    private static DynamicObject recycleBin(String type, String resId, String resNumber, String bizAppId,
            String reason, DynamicObject content) {
        DynamicObject bin = BusinessDataServiceHelper.newDynamicObject(RECYCLEBIN);
        bin.set("id", DBServiceHelper.genStringId());
        bin.set("restype", type);
        bin.set("resid", resId);
        bin.set("resnumber", resNumber);
        bin.set("bizappid", bizAppId);
        bin.set("reason", reason);
        bin.set("creator", Long.valueOf(RequestContext.get().getUserId()));
        bin.set("createdate", new Timestamp(System.currentTimeMillis()));
        if (content != null) {
            Map<String, Object> values = new LinkedHashMap<>();
            content.getValues().forEach((k, v) -> values.put(k, MainEntityType.toColumnValue(v)));
            bin.set("content", JSON.toJSONString(values));
        }
        return bin;
    }

    private static void line(StringBuilder errors, String error) {
        errors.append(errors.length() > 0 ? "\n" : "").append(error);
    }
}
