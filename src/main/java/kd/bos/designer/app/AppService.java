/*
 * Implements the application lifecycle for OpenAPI callers: create, update, delete, extend, enable
 * or disable, read detail, and list clouds with their apps and the available database instances.
 * Each public operation follows the same path. It validates parameters, resolves an app or cloud
 * id from an id or number, and runs permission and environment checks. It then loads or builds a
 * bos_devportal_bizapp DynamicObject, saves it through AppMetaServiceHelper, and writes the
 * metadata and AI operation logs. Exceptions never escape: each public method catches them and
 * returns a result object with an error code. createApp hands off to extendApp when the number
 * belongs to another developer.
 */
package kd.bos.designer.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.designer.common.util.LocaleContextUtil;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.devportal.business.util.DevportalVerify;
import kd.bos.devportal.common.DevportalCache;
import kd.bos.devportal.common.extplugin.IAppListExtPlugin;
import kd.bos.devportal.common.extplugin.PluginProxyImpl;
import kd.bos.devportal.common.extplugin.event.BeforeExtendAppEvent;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalPermissionUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.devportal.util.MetaDataUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 应用管理服务 - 供 OpenAPI 调用
 */
public class AppService {

  private static final Log LOG = LogFactory.getLog(AppService.class);

  // ====== 公共校验方法 ======

  String resolveBizAppId(String bizAppId, String bizAppNumber) {
    if (StringUtils.isNotBlank(bizAppId)) {
      return bizAppId;
    }
    if (StringUtils.isNotBlank(bizAppNumber)) {
      return AppReader.getAppIdByNumber(bizAppNumber);
    }
    return null;
  }

  /**
   * Uses the same precedence as resolveBizAppId. A non-blank id is returned as is, without
   * checking that the cloud exists. Otherwise the bos_devportal_bizcloud row with a matching
   * number is loaded. Returns null when neither resolves; createApp reports that as
   * CLOUD_NOT_FOUND, and buildExtendAppObject falls back to the original app's cloud.
   */
  String resolveBizCloudId(String bizCloudId, String bizCloudNumber) {
    if (StringUtils.isNotBlank(bizCloudId)) {
      return bizCloudId;
    }
    if (StringUtils.isNotBlank(bizCloudNumber)) {
      DynamicObject cloudObj = BusinessDataServiceHelper.loadSingle("bos_devportal_bizcloud", "id",
          new QFilter[] { new QFilter("number", "=", bizCloudNumber) });
      if (cloudObj != null) {
        return cloudObj.getString("id");
      }
    }
    return null;
  }

  /**
   * Returns null when MetadataUtil.checkEnv reports no error, and callers proceed only on null.
   * Any non-null message becomes an ENV_NOT_ALLOWED failure. getApp and the list methods never
   * call it.
   */
  AppResult checkEnv() {
    String envError = MetadataUtil.checkEnv();
    if (envError != null) {
      return AppResult.fail("ENV_NOT_ALLOWED", envError);
    }
    return null;
  }

  // ====== 创建应用 ======

  public AppResult createApp(AppCreateParam param) {
    // Any exception from the steps below is caught at the end and returned as CREATE_APP_FAIL with
    // the exception message, so callers only ever receive an AppResult.
    try {
      // --- 参数校验 ---
      if (StringUtils.isBlank(param.getName())) {
        return AppResult.fail("PARAM_INVALID",
            ResManager.loadKDString("应用名称不能为空", "AppService_2", "bos-designer-ai", new Object[0]));
      }
      if (StringUtils.isBlank(param.getNumber())) {
        return AppResult.fail("PARAM_INVALID",
            ResManager.loadKDString("应用编码不能为空", "AppService_3", "bos-designer-ai", new Object[0]));
      }
      // Rejects only when both are blank. A number that matches no cloud passes here and is caught
      // by the CLOUD_NOT_FOUND check below.
      if (StringUtils.isBlank(param.getBizCloudId()) && StringUtils.isBlank(param.getBizCloudNumber())) {
        return AppResult.fail("PARAM_INVALID",
            ResManager.loadKDString("业务云ID和业务云编码不能同时为空", "AppService_4", "bos-designer-ai", new Object[0]));
      }

      // --- 解析业务云并校验 ---
      String bizCloudId = resolveBizCloudId(param.getBizCloudId(), param.getBizCloudNumber());
      if (StringUtils.isBlank(bizCloudId)) {
        return AppResult.fail("CLOUD_NOT_FOUND",
            ResManager.loadKDString("业务云不存在", "AppService_5", "bos-designer-ai", new Object[0]));
      }

      // --- 查重 + 跨开发商处理 ---
      String currentIsv = AppUtils.getDeveloperInfo();
      // The duplicate lookup runs before the permission and environment checks. So the "existed"
      // and "ext_existed" results are returned without those checks, and only the auto-extend path
      // runs checks, inside extendApp.
      DynamicObject existingApp = findExistingAppByNumber(param.getNumber(), currentIsv);
      if (existingApp != null) {
        return handleExistingApp(existingApp, currentIsv, param, bizCloudId);
      }

      // --- 权限、环境校验 ---
      if (!DevportalPermissionUtils
          .isDevportalViewPermission("47150e89000000ac")) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("当前用户没有开发平台权限，请联系管理员。", "AppService_10", "bos-designer-ai", new Object[0]));
      }
      // The write operations run their checks in a fixed order: developer-portal view permission,
      // environment, operation permission, then list-page permission. The first failure is
      // returned and later checks are not evaluated.
      AppResult envResult = checkEnv();
      if (envResult != null) {
        return envResult;
      }
      if (!DevVerifyServiceHelper.verifyPermission("ADDNEW", null)) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("抱歉，您没有开发平台上该应用的权限，请联系管理员。", "AppService_6", "bos-designer-ai", new Object[0]));
      }
      if (!AppUtils.checkPagePermission("bos_devportal_bizapplist", "47156aff000000ac")) {
        return AppResult.fail("NO_PERMISSION",
            ResManager.loadKDString("没有权限，请添加权限后再试。", "AppService_7", "bos-designer-ai", new Object[0]));
      }

      // --- 创建应用对象 ---
      DynamicObject appObject = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
      appObject.set("name", param.getName());
      appObject.set("description",
          StringUtils.isNotBlank(param.getDescription()) ? param.getDescription() : "");
      // Defaults for blank inputs are visible "1" and openttype "0", with an empty description,
      // home URL and main form name.
      appObject.set("visible", StringUtils.isNotBlank(param.getVisible()) ? param.getVisible() : "1");
      appObject.set("openttype", StringUtils.isNotBlank(param.getOpenType()) ? param.getOpenType() : "0");
      appObject.set("homeurl", StringUtils.isNotBlank(param.getHomeURL()) ? param.getHomeURL() : "");
      appObject.set("mainformname",
          StringUtils.isNotBlank(param.getMainFormNumber()) ? param.getMainFormNumber() : "");

      // The version comes from the caller, else from DevportalUtil.getAppVerion. When that yields
      // exactly "1.5.0", getVer reads FDBVERSION from T_BAS_VERSION instead, and getVer itself
      // returns "1.5.0" when the table has no row.
      String version = param.getVersion();
      if (StringUtils.isBlank(version)) {
        version = DevportalUtil.getAppVerion(param.getNumber());
        if ("1.5.0".equals(version)) {
          version = getVer();
        }
      }
      appObject.set("version", version);

      // The cloud is reloaded with only id, number, name and industry, and its industry reference
      // is copied to the app below when present. usertype is set as the integer 1 while the other
      // coded fields are strings.
      DynamicObject cloudObject = BusinessDataServiceHelper.loadSingle(bizCloudId,
          "bos_devportal_bizcloud", "id,number,name,industry");
      appObject.set("bizcloud", cloudObject);
      // New apps start with deploystatus "1", which publishApp treats as disabled, and type "0".
      // mainformtype is set to "0", which the homepage step below tests.
      appObject.set("deploystatus", "1");
      appObject.set("type", "0");
      appObject.set("usertype", 1);
      appObject.set("mainformtype", "0");
      appObject.set("isv", AppUtils.getDeveloperInfo());

      // 序号
      int sequence = 1;
      if (StringUtils.isNotBlank(bizCloudId)) {
        sequence = DevportalUtil.getMaxSeq(bizCloudId) + 1;
      }
      appObject.set("sequence", sequence);
      appObject.set("image",
          StringUtils.isNotBlank(param.getIconUrl()) ? param.getIconUrl() : "icons/pc/application/gongyingxietong_48_48.png");

      // 分库标识
      if (StringUtils.isNotBlank(param.getDbroute())) {
        appObject.set("dbroute", param.getDbroute());
      } else {
        appObject.set("dbroute", "sys");
      }

      // 行业
      if (cloudObject != null) {
        DynamicObject cloudIndustry = cloudObject.getDynamicObject("industry");
        if (cloudIndustry != null) {
          appObject.set("industry", cloudIndustry);
        }
      }

      // 自动添加开发商前缀
      String number = DevportalUtil.autoIsvNumber(param.getNumber());
      appObject.set("number", number);

      // --- 属性校验 ---
      FormShowParameter fsp = new FormShowParameter();
      fsp.setFormId("bos_devportal_app_layout");
      fsp.setStatus(OperationStatus.ADDNEW);
      StringBuilder checkResult = DevportalUtil.checkAppProperties(appObject, fsp);
      if (checkResult.length() > 0) {
        return AppResult.fail("CREATE_APP_FAIL", checkResult.toString());
      }
      // The id is generated only after validation passes and before createNewAppMeta builds the
      // metadata from this object.
      appObject.set("id", DBServiceHelper.genStringId());

      // --- 保存 ---
      AppMetadata appMetadata = DevportalUtil.createNewAppMeta(appObject);
      Map<String, Object> resultMap = AppMetaServiceHelper.save(appMetadata);
      // A save counts as failed only when the map holds a "success" entry whose text isn't true in
      // any letter case. A null or empty map, or one without that key, is treated as success.
      // updateApp, extendApp and publishApp use the same test.
      if (resultMap != null && resultMap.size() > 0 && resultMap.containsKey("success")
          && !Boolean.parseBoolean(resultMap.get("success").toString())) {
        String msg = resultMap.containsKey("message") ? resultMap.get("message").toString() : "";
        return AppResult.fail("CREATE_APP_FAIL", msg);
      }

      // Id and number are read back from the object after saving; the number is the prefixed value
      // set earlier.
      String appId = appObject.getString("id");
      String appNumber = appObject.getString("number");

      // --- 创建首页（失败不影响应用创建） ---
      if (!"1".equals(appObject.getString("mainformtype"))) {
        try {
          Map<String, Object> pageContent = DevportalUtil.createNewPage(appId, appObject);
          if (pageContent != null) {
            MetaDataUtil metaDataUtil = new MetaDataUtil();
            metaDataUtil.save(pageContent);
            String homeFormId = (String) pageContent.get("id");
            String homeFormName = (String) pageContent.get("caption");
            appObject.set("mainformid", homeFormId);
            appObject.set("mainformname", homeFormName);

            // Reloads the just-saved metadata from the cache rather than reusing appMetadata. When
            // the cache returns null, the page exists but is not linked as the app's main form.
            AppMetadata savedAppMeta = AppMetaServiceHelper
                .loadAppMetadataFromCacheById(appId, false);
            if (savedAppMeta != null) {
              DynamicObject[] unitRelFormObjects = DevportalUtil
                  .createUnitRelFormObject(savedAppMeta, appId, homeFormId);
              // Relation rows are saved before the metadata is re-saved with the main form id and
              // name.
              SaveServiceHelper.save(unitRelFormObjects);
              savedAppMeta.getAppElement().setMainFormID(homeFormId);
              savedAppMeta.getAppElement().setMainFormName(homeFormName);
              AppMetaServiceHelper.save(savedAppMeta);
            }
          } else {
            LOG.warn("App created but homepage form creation failed. appNumber={}", appNumber);
          }
        } catch (Exception homeEx) {
          LOG.error("App created but failed to create homepage form. appNumber=" + appNumber, homeEx);
        }
      }

      // --- 日志 ---
      MetadataUtil.writeAppMetaLog(appId, MetaLogType.AppSave);
      MetadataUtil.writeAiOpLog(
          ResManager.loadKDString("保存", "AppService_AiLog_1", "bos-designer-ai", new Object[0]),
          ResManager.loadKDString("创建应用", "AppService_AiLog_2", "bos-designer-ai", new Object[0]));

      // actionTaken lets the caller tell a fresh create ("created") apart from the "existed",
      // "ext_existed" and "extended" outcomes of handleExistingApp.
      AppResult createResult = AppResult.success(appId, appNumber);
      createResult.setActionTaken("created");
      return createResult;
    } catch (Exception e) {
      LOG.error("Failed to create app", e);
      return AppResult.fail("CREATE_APP_FAIL", e.getMessage());
    }
  }

  // ====== 创建时已有同名应用的处理 ======

  private AppResult handleExistingApp(DynamicObject existingApp, String currentIsv,
      AppCreateParam param, String bizCloudId) {
    // Decides what createApp returns when the number is already used. If the same developer owns
    // it, the existing app is returned as a success with actionTaken "existed". If another
    // developer owns it and the current developer already has an extension of it, that extension
    // is returned as "ext_existed". Otherwise extendApp is called; for example, number "crm" owned
    // by developer A and requested by B, with no extension yet, ends as "extended" on success.
    String existingIsv = existingApp.getString("isv");
    String existingAppId = existingApp.getString("id");
    String existingAppNumber = existingApp.getString("number");

    if (StringUtils.equals(currentIsv, existingIsv)) {
      // 同开发商，已存在 → 幂等返回
      AppResult result = AppResult.success(existingAppId, existingAppNumber);
      result.setActionTaken("existed");
      result.setMessage(String.format(ResManager.loadKDString(
          "已存在当前开发商(%1$s)的应用[%2$s]，无需新增。", "AppService_45", "bos-designer-ai", new Object[0]),
          currentIsv, existingAppNumber));
      return result;
    }

    // 不同开发商 → 检查是否已有该开发商的扩展应用
    DynamicObject existingExt = findExtendAppByParentAndIsv(existingAppId, currentIsv);
    if (existingExt != null) {
      // 已有该开发商的扩展应用
      AppResult result = AppResult.success(existingExt.getString("id"),
          existingExt.getString("number"));
      result.setActionTaken("ext_existed");
      result.setMessage(String.format(ResManager.loadKDString(
          "已存在当前开发商(%1$s)对应用[%2$s]的扩展应用[%3$s]，无需再扩展。",
          "AppService_46", "bos-designer-ai", new Object[0]),
          currentIsv, existingAppNumber, existingExt.getString("number")));
      return result;
    }

    // 无该开发商的扩展 → 自动扩展
    LOG.info("App number [{}] occupied by isv=[{}], auto-extending for current isv=[{}]",
        param.getNumber(), existingIsv, currentIsv);
    // Only name, description and cloud carry over. The requested number is not passed, so
    // buildExtendAppObject derives the extension number from the parent's number. Version, icon,
    // dbroute and the other create fields are ignored on this path.
    AppExtendParam extendParam = new AppExtendParam();
    extendParam.setBizAppId(existingAppId);
    extendParam.setName(param.getName());
    extendParam.setDescription(param.getDescription());
    extendParam.setBizCloudId(bizCloudId);
    AppResult extResult = extendApp(extendParam);
    // On failure, extendApp's own code and message are returned unchanged. On success, the message
    // is replaced with one naming both developers and the new number.
    if (extResult.isSuccess()) {
      extResult.setActionTaken("extended");
      extResult.setMessage(String.format(ResManager.loadKDString(
          "应用编码[%1$s]已被开发商(%2$s)占用，已为当前开发商(%3$s)自动扩展为[%4$s]。",
          "AppService_47", "bos-designer-ai", new Object[0]),
          existingAppNumber, existingIsv, currentIsv, extResult.getAppNumber()));
    }
    return extResult;
  }

  // ====== 查询所有业务云及下属应用（按 locale 查询） ======

  public CloudAppListResult listAllCloudsAndApps(String locale, boolean isOwner) {
    // Runs the listing inside LocaleContextUtil.executeWithLocale with the given locale. The
    // overloads below pass a null locale and isOwner false.
    return LocaleContextUtil.executeWithLocale(locale, () -> {
      return doListAllCloudsAndApps(isOwner);
    });
  }

  public CloudAppListResult listAllCloudsAndApps(String locale) {
    return listAllCloudsAndApps(locale, false);
  }

  public CloudAppListResult listAllCloudsAndApps() {
    return listAllCloudsAndApps(null, false);
  }

  /**
   * Makes two unfiltered queries, one for every cloud and one for every app, and joins them in
   * memory by cloud id. The LinkedHashMap keeps clouds in query order and shares its
   * CloudWithAppsInfo instances with cloudList. Apps added through the map therefore appear in the
   * returned list. Clouds without apps are still returned.
   */
  private CloudAppListResult doListAllCloudsAndApps(boolean isOwner) {
    try {
      // 1. 查询所有业务云
      DynamicObjectCollection cloudRows = QueryServiceHelper.query(
          "bos_devportal_bizcloud",
          "id,number,name,description",
          null);

      // 2. 构建 cloudId → CloudWithAppsInfo 映射
      Map<String, CloudWithAppsInfo> cloudMap = new LinkedHashMap<String, CloudWithAppsInfo>();
      List<CloudWithAppsInfo> cloudList = new ArrayList<CloudWithAppsInfo>();
      if (cloudRows != null) {
        for (DynamicObject cloudRow : cloudRows) {
          CloudWithAppsInfo cloud = new CloudWithAppsInfo();
          String cloudId = cloudRow.getString("id");
          cloud.setCloudId(cloudId);
          cloud.setCloudNumber(cloudRow.getString("number"));
          cloud.setCloudName(cloudRow.getString("name"));
          cloud.setCloudDescription(cloudRow.getString("description"));
          cloudMap.put(cloudId, cloud);
          cloudList.add(cloud);
        }
      }

      // 3. 查询所有应用，按 bizcloud 分组
      DynamicObjectCollection appRows = QueryServiceHelper.query(
          "bos_devportal_bizapp",
          "id,number,name,description,bizcloud.id,isv",
          null);

      // 3.5. 如果 isOwner=true，获取当前开发商
      String currentIsv = null;
      // When isOwner is true but getDeveloperInfo returns null, the developer filter below is
      // skipped and every app is listed.
      if (isOwner) {
        currentIsv = AppUtils.getDeveloperInfo();
        LOG.info("listAllCloudsAndApps: isOwner=true, currentIsv={}", currentIsv);
      }

      int appCount = 0;
      if (appRows != null) {
        for (DynamicObject appRow : appRows) {
          // isOwner 过滤：只保留当前开发商的应用
          if (isOwner && currentIsv != null) {
            String appIsv = appRow.getString("isv");
            if (!currentIsv.equals(appIsv)) {
              continue;
            }
          }
          // Apps with no cloud, or pointing at a cloud id that the first query did not return, are
          // left out and not counted in appCount.
          String cloudId = appRow.getString("bizcloud.id");
          if (StringUtils.isBlank(cloudId)) {
            continue;
          }
          CloudWithAppsInfo cloud = cloudMap.get(cloudId);
          if (cloud == null) {
            LOG.warn("App {} references missing bizcloud {}, skipped.", appRow.getString("number"), cloudId);
            continue;
          }
          SimpleAppInfo app = new SimpleAppInfo();
          app.setId(appRow.getString("id"));
          app.setNumber(appRow.getString("number"));
          app.setName(appRow.getString("name"));
          app.setDescription(appRow.getString("description"));
          cloud.getApps().add(app);
          appCount++;
        }
      }

      LOG.info("listAllCloudsAndApps: isOwner={}, cloudCount={}, appCount={}", isOwner, cloudList.size(), appCount);

      return CloudAppListResult.success(cloudList);
    } catch (Exception e) {
      LOG.error("Failed to list all clouds and apps", e);
      // Falls back to the exception class name when the message is blank, so the failure text is
      // never empty.
      return CloudAppListResult.fail("LIST_CLOUD_APP_FAIL",
          StringUtils.isNotBlank(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName());
    }
  }

  // ====== 查询当前环境有效数据库列表 ======

  public Map<String, Object> listDbInstances() {
    // Returns a plain map rather than a result object. On success it holds success true and
    // "data", one number/name map per instance; otherwise success false and the exception message.
    // An element that isn't a JSONObject throws ClassCastException, which fails the whole list.
    Map<String, Object> result = new HashMap<String, Object>();
    try {
      JSONArray dbInstances = DevportalUtil.getDbInstanceList();
      java.util.List<Map<String, String>> list = new java.util.ArrayList<Map<String, String>>();
      if (dbInstances != null && dbInstances.size() > 0) {
        for (Object obj : dbInstances) {
          JSONObject item = (JSONObject) obj;
          Map<String, String> entry = new HashMap<String, String>();
          entry.put("number", item.getString("number"));
          entry.put("name", item.getString("name"));
          list.add(entry);
        }
      }
      result.put("success", true);
      result.put("data", list);
    } catch (Exception e) {
      LOG.error("Failed to list db instances", e);
      result.put("success", false);
      result.put("message", e.getMessage());
    }
    return result;
  }

  /**
   * Reads the first column of the first row of T_BAS_VERSION on the meta route. With no row it
   * returns "1.5.0", the same value that triggered this lookup in createApp.
   */
  private static String getVer() {
    String sql = "select FDBVERSION from T_BAS_VERSION";
    return DB.query(DBRoute.meta, sql, new ResultSetHandler<String>() {
      public String handle(ResultSet rs) throws Exception {
        if (rs.next()) {
          return rs.getString(1);
        }
        return "1.5.0";
      }
    });
  }

  // ====== 修改应用 ======

  public AppResult updateApp(AppUpdateParam param) {
    // Performs a partial update. A field changes only when its parameter is non-null, so an empty
    // string overwrites the stored value while null leaves it alone. Every check, including the
    // length limits, runs before saving, so an early return leaves the loaded object unsaved.
    // Exceptions become UPDATE_APP_FAIL.
    try {
      // --- 参数校验 ---
      if (StringUtils.isBlank(param.getBizAppId()) && StringUtils.isBlank(param.getBizAppNumber())) {
        return AppResult.fail("PARAM_INVALID",
            ResManager.loadKDString("应用ID和应用编码不能同时为空", "AppService_11", "bos-designer-ai", new Object[0]));
      }
      // Resolution runs before the permission checks. An unknown number is therefore reported as
      // APP_NOT_FOUND even to callers without permission; delete, extend and publish follow the
      // same order.
      String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
      if (StringUtils.isBlank(bizAppId)) {
        return AppResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_12", "bos-designer-ai", new Object[0]));
      }

      // --- 权限、环境校验 ---
      if (!DevportalPermissionUtils
          .isDevportalViewPermission("47150e89000000ac")) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("当前用户没有开发平台权限，请联系管理员。", "AppService_10", "bos-designer-ai", new Object[0]));
      }
      AppResult envResult = checkEnv();
      if (envResult != null) {
        return envResult;
      }
      if (!DevVerifyServiceHelper.verifyPermission("EDIT", bizAppId)) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("抱歉，您没有开发平台上该应用的权限，请联系管理员。", "AppService_13", "bos-designer-ai", new Object[0]));
      }
      if (!AppUtils.checkPagePermission("bos_devportal_bizapplist", "4715a0df000000ac")) {
        return AppResult.fail("NO_PERMISSION",
            ResManager.loadKDString("没有权限，请添加权限后再试。", "AppService_14", "bos-designer-ai", new Object[0]));
      }
      // updateApp, deleteApp and publishApp require, beyond the operation permission, that the app
      // belong to the current developer. extendApp makes no such check.
      if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("当前开发商没有该资源权限。", "AppService_15", "bos-designer-ai", new Object[0]));
      }

      // --- 加载对象并更新 ---
      DynamicObject appObject = BusinessDataServiceHelper.loadSingle(bizAppId, "bos_devportal_bizapp");
      if (appObject == null) {
        return AppResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_12", "bos-designer-ai", new Object[0]));
      }

      // ---- 扩展应用字段约束：禁止修改结构性字段 ----
      boolean isExtendApp = DevportalUtil.isExtendApp(appObject.getString("type"));
      // Extension apps reject any non-null dbroute, orgFunc or mainFormType, even one equal to the
      // stored value.
      if (isExtendApp && (param.getDbroute() != null || param.getOrgFunc() != null
          || param.getMainFormType() != null)) {
        return AppResult.fail("PARAM_INVALID",
            ResManager.loadKDString("扩展应用不允许修改分库、职能类型、首页表单类型。",
                "AppService_41", "bos-designer-ai", new Object[0]));
      }

      // Only name (at most 50 characters) and userType (at most 100) are length-checked in this
      // method.
      if (param.getName() != null) {
        if (param.getName().length() > 50) {
          return AppResult.fail("PARAM_INVALID",
              ResManager.loadKDString("名称字段长度不能超过50个字符。",
                  "AppService_42", "bos-designer-ai", new Object[0]));
        }
        appObject.set("name", param.getName());
      }
      if (param.getDescription() != null) {
        appObject.set("description", param.getDescription());
      }
      if (param.getVisible() != null) {
        appObject.set("visible", param.getVisible());
      }
      // mainFormType "1" forces openttype "1" and blanks the main form name and id; any other
      // value blanks the home URL. A single space is used for blanking. These steps run before the
      // openType, homeURL and mainFormNumber updates, so explicit values in the same request win.
      // For example, mainFormType "1" with openType "0" stores openttype "0".
      if (param.getMainFormType() != null) {
        appObject.set("mainformtype", param.getMainFormType());
        if ("1".equals(param.getMainFormType())) {
          appObject.set("openttype", "1");
          appObject.set("mainformname", " ");
          appObject.set("mainformid", " ");
        } else {
          appObject.set("homeurl", " ");
        }
      }
      if (param.getOpenType() != null) {
        appObject.set("openttype", param.getOpenType());
      }
      if (param.getHomeURL() != null) {
        appObject.set("homeurl", param.getHomeURL());
      }
      if (param.getMainFormNumber() != null) {
        appObject.set("mainformname", param.getMainFormNumber());
      }
      if (param.getIconUrl() != null) {
        appObject.set("image", param.getIconUrl());
      }
      if (param.getBackImage() != null) {
        appObject.set("backimage", param.getBackImage());
      }
      if (param.getDbroute() != null) {
        appObject.set("dbroute", param.getDbroute());
      }
      if (param.getSequence() != null) {
        appObject.set("sequence", param.getSequence());
      }
      // simplenumber is always stored in lowercase.
      if (param.getSimpleNumber() != null) {
        appObject.set("simplenumber", param.getSimpleNumber().toLowerCase());
      }
      if (param.getUserType() != null) {
        if (param.getUserType().length() > 100) {
          return AppResult.fail("PARAM_INVALID",
              ResManager.loadKDString("适用用户字段长度不能超过100个字符。",
                  "AppService_43", "bos-designer-ai", new Object[0]));
        }
        appObject.set("usertype", param.getUserType());
      }
      if (param.getOrgFunc() != null) {
        appObject.set("orgfunc", param.getOrgFunc());
      }
      if (param.getAllUserApp() != null) {
        appObject.set("alluserapp", param.getAllUserApp());
      }

      // --- 属性校验 ---
      FormShowParameter fsp = new FormShowParameter();
      fsp.setFormId("bos_devportal_app_layout");
      fsp.setStatus(OperationStatus.EDIT);
      // Uses the same property validation as createApp, in EDIT status, run against the object
      // after all requested changes are applied.
      StringBuilder checkResult = DevportalUtil.checkAppProperties(appObject, fsp);
      if (checkResult.length() > 0) {
        return AppResult.fail("UPDATE_APP_FAIL", checkResult.toString());
      }

      // --- 保存 ---
      Map<String, Object> resultMap = AppMetaServiceHelper.save(appObject);
      if (resultMap != null && resultMap.size() > 0 && resultMap.containsKey("success")
          && !Boolean.parseBoolean(resultMap.get("success").toString())) {
        String msg = resultMap.containsKey("message") ? resultMap.get("message").toString() : "";
        return AppResult.fail("UPDATE_APP_FAIL", msg);
      }

      String appId = appObject.getString("id");
      String appNumber = appObject.getString("number");

      // --- 日志 ---
      MetadataUtil.writeAppMetaLog(appId, MetaLogType.AppSave);
      MetadataUtil.writeAiOpLog(
          ResManager.loadKDString("保存", "AppService_AiLog_1", "bos-designer-ai", new Object[0]),
          ResManager.loadKDString("修改应用", "AppService_AiLog_3", "bos-designer-ai", new Object[0]));

      return AppResult.success(appId, appNumber);
    } catch (Exception e) {
      LOG.error("Failed to update app", e);
      return AppResult.fail("UPDATE_APP_FAIL", e.getMessage());
    }
  }

  // ====== 删除应用 ======

  public AppResult deleteApp(AppDeleteParam param) {
    // An exception anywhere, including part-way through the resource deletion, returns
    // DELETE_APP_FAIL with the message or, when that is blank, the exception class name.
    try {
      // --- 参数校验 ---
      if (StringUtils.isBlank(param.getBizAppId()) && StringUtils.isBlank(param.getBizAppNumber())) {
        return AppResult.fail("PARAM_INVALID",
            ResManager.loadKDString("应用ID和应用编码不能同时为空", "AppService_16", "bos-designer-ai", new Object[0]));
      }
      String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
      if (StringUtils.isBlank(bizAppId)) {
        return AppResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_17", "bos-designer-ai", new Object[0]));
      }

      // --- 权限、环境校验 ---
      if (!DevportalPermissionUtils
          .isDevportalViewPermission("47150e89000000ac")) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("当前用户没有开发平台权限，请联系管理员。", "AppService_10", "bos-designer-ai", new Object[0]));
      }
      AppResult envResult = checkEnv();
      if (envResult != null) {
        return envResult;
      }
      // verifyPermission gets a null operation here, as in extendApp and publishApp, while create,
      // update and view pass ADDNEW, EDIT and VIEW.
      if (!DevVerifyServiceHelper.verifyPermission(null, bizAppId)) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("抱歉，您没有开发平台上该应用的权限，请联系管理员。", "AppService_18", "bos-designer-ai", new Object[0]));
      }
      if (!AppUtils.checkPagePermission("bos_devportal_bizapplist", "4715e1f1000000ac")) {
        return AppResult.fail("NO_PERMISSION",
            ResManager.loadKDString("没有权限，请添加权限后再试。", "AppService_19", "bos-designer-ai", new Object[0]));
      }
      if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("当前开发商没有该资源权限。", "AppService_20", "bos-designer-ai", new Object[0]));
      }

      // --- 状态校验 ---
      DynamicObject appObject = BusinessDataServiceHelper.loadSingleFromCache(bizAppId,
          "bos_devportal_bizapp", "id,number,name,type,deploystatus,masterid,bizcloud.id");
      // Loads from cache with only the fields the status checks and the cleanup need.
      if (appObject == null) {
        return AppResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_17", "bos-designer-ai", new Object[0]));
      }
      String type = appObject.getString("type");
      String deploystatus = appObject.getString("deploystatus");
      // Blocks a non-extension app whose deploystatus is "2". Extension apps (type "2") can be
      // deleted in any deploy status. For example, type "0" with deploystatus "2" fails, while
      // type "2" with deploystatus "2" continues.
      if (!"2".equals(type) && "2".equals(deploystatus)) {
        return AppResult.fail("DELETE_APP_FAIL", ResManager
            .loadKDString("当前应用已启用，请先禁用应用后再进行操作。", "AppService_22", "bos-designer-ai", new Object[0]));
      }

      // --- 检查扩展应用 ---
      QFilter[] extFilters = new QFilter[] { new QFilter("parentid", "=", bizAppId) };
      // Rows whose parentid is this app block deletion, so extensions must be deleted before their
      // parent.
      if (QueryServiceHelper.exists("bos_devportal_bizapp", extFilters)) {
        return AppResult.fail("DELETE_APP_FAIL", ResManager
            .loadKDString("当前应用存在扩展应用，请先删除扩展应用后再进行操作。", "AppService_23", "bos-designer-ai", new Object[0]));
      }

      // --- 检查关联引用 ---
      QFilter[] refFilters = new QFilter[] { new QFilter("refapp", "=", bizAppId) };
      if (QueryServiceHelper.exists("bos_devportal_bizapp", refFilters)) {
        return AppResult.fail("DELETE_APP_FAIL", ResManager
            .loadKDString("当前应用已被关联，请先解除关联关系后再进行操作。", "AppService_24", "bos-designer-ai", new Object[0]));
      }

      // --- 级联删除 ---
      // 读取删除所需信息
      String bizAppNum = appObject.getString("number");
      String bizcloudid = appObject.getString("bizcloud.id");
      // 获取 appMasterId（用于清理应用缓存）
      String appMasterId = (String) DB.query(DBRoute.meta,
          "select fmasterid from t_meta_bizapp where fnumber = ?",
          new Object[] { bizAppNum },
          rs -> rs.next() ? rs.getString(1) : "");

      // 开启开发权限参数时，清理用户权限缓存
      Object devPermission = DevportalVerify.getParameter("dev_permission");
      // Acts only when the dev_permission parameter is exactly Boolean.TRUE. The owning user's
      // permission cache is cleared before any resources are deleted.
      if (Boolean.TRUE.equals(devPermission)) {
        Long userId = DevportalUtil.getUserByAppId(bizAppId);
        if (userId != null) {
          DevportalCache.clearPermissionUser(userId);
        }
      }

      // 逐一删除应用关联资源
      deleteAppSourceForApi(bizAppId, bizAppNum, bizcloudid);

      // 清理应用缓存
      MetadataDao.cleanAppCache(bizAppId, appMasterId);

      // --- 日志 ---
      MetadataUtil.writeAppMetaLog(bizAppId, MetaLogType.AppDelete);
      MetadataUtil.writeAiOpLog(
          ResManager.loadKDString("删除", "AppService_AiLog_4", "bos-designer-ai", new Object[0]),
          ResManager.loadKDString("删除应用", "AppService_AiLog_5", "bos-designer-ai", new Object[0]));

      return AppResult.success(bizAppId, bizAppNum);
    } catch (Exception e) {
      LOG.error("Failed to delete app", e);
      String msg = e.getMessage();
      return AppResult.fail("DELETE_APP_FAIL",
          StringUtils.isNotBlank(msg) ? msg : e.getClass().getSimpleName());
    }
  }

  /**
   * 逐一删除应用关联资源。
   * 顺序：单元测试 → 页面 → 脚本 → 检查剩余 → 应用回收站记录 → 快捷方式 → 应用元数据。
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void deleteAppSourceForApi(final String bizAppId, String bizAppNum, String bizcloudid) {
    // 1. 删除单元测试
    QFilter unittestFilter = new QFilter("bizappid", "=", bizAppId);
    // Unit tests are deleted without a checkDeleteResource call, unlike pages and scripts.
    // Exceptions from this step and from steps 3 to 7 are not caught here and propagate to
    // deleteApp.
    DynamicObject[] unittests = BusinessDataServiceHelper.load("ide_unit_test_detail", "id",
        new QFilter[] { unittestFilter });
    if (unittests != null && unittests.length > 0) {
      List<String> unitIds = new ArrayList<String>(unittests.length);
      for (DynamicObject ut : unittests) {
        unitIds.add(ut.getString("id"));
      }
      MainEntityType utMet = EntityMetadataCache.getDataEntityType("ide_unit_test_detail");
      DeleteServiceHelper.delete(utMet, unitIds.toArray());
    }

    // 2. 逐一删除页面（按 FBIZAPPID 直接查询 T_META_FORMDESIGN）
    try {
      // CHARINDEX(FID, FENTITYID) is the position of the form id inside its entity id, 0 when
      // absent. Rows are sorted by that position ascending. Within the same position, longer
      // FINHERITPATH values come first, so a form with a longer inheritance path is deleted before
      // one with a shorter path.
      String sql = "SELECT FID FROM T_META_FORMDESIGN WHERE FBIZAPPID = ?"
          + " ORDER BY CHARINDEX(FID, FENTITYID) ASC, LENGTH(FINHERITPATH) DESC";
      List<String> formPKs = DB.query(DBRoute.meta, sql,
          new Object[] { bizAppId },
          rs -> {
            List<String> list = new ArrayList<String>(16);
            while (rs.next()) {
              list.add(rs.getString(1));
            }
            return list;
          });
      if (formPKs != null) {
        for (String formId : formPKs) {
          // 删除前校验资源是否允许删除
          boolean checkOk = AppUtils.checkDeleteResource(formId, bizAppId, null, "page", "deleteapp");
          if (checkOk) {
            DevportalUtil.deletePage(formId, null, false, bizAppId, null, "APP_TYPE", "bos_devportal_bizapp");
          }
        }
      }
    } catch (Exception e) {
      LOG.error("Failed to delete pages for app " + bizAppId, e);
    }

    // 3. 逐一删除脚本，并生成脚本回收站记录
    QFilter scriptFilter = new QFilter("bizappid", "=", bizAppId);
    DynamicObject[] scripts = BusinessDataServiceHelper.load("ide_pluginscript", "id",
        new QFilter[] { scriptFilter });
    if (scripts != null && scripts.length > 0) {
      List<String> scriptIds = new ArrayList<String>();
      List<DynamicObject> recycleBins = new ArrayList<DynamicObject>();
      for (DynamicObject script : scripts) {
        String scriptId = script.getString("id");
        // 删除前校验资源是否允许删除
        boolean checkOk = AppUtils.checkDeleteResource(scriptId, bizAppId, null, "script", "deleteapp");
        if (checkOk) {
          scriptIds.add(scriptId);
          DynamicObject recycleBin = DevportalUtil.createRecycleBinScriptData(scriptId,
              ResManager.loadKDString("在OpenAPI中通过应用删除操作", "AppService_44", "bos-designer-ai", new Object[0]));
          recycleBins.add(recycleBin);
        }
      }
      if (!scriptIds.isEmpty()) {
        SaveServiceHelper.save(recycleBins.toArray(new DynamicObject[0]));
        MainEntityType scriptMet = EntityMetadataCache.getDataEntityType("ide_pluginscript");
        DeleteServiceHelper.delete(scriptMet, scriptIds.toArray(new String[0]));
      }
    }

    // 4. 检查剩余资源，记录残留日志
    JSONObject deleteMsg = DevportalUtil.deleteAppChecking(bizAppId);
    // The remaining-resource result only produces a warning; deletion of the app continues even
    // when resources remain.
    if (!deleteMsg.isEmpty()) {
      LOG.warn("App {} has remaining resources that could not be fully deleted: {}", bizAppId, deleteMsg.toJSONString());
    }

    // 5. 生成应用回收站记录
    DynamicObject recycleBinApp = DevportalUtil.createRecycleBinAppData(bizAppId, bizAppNum,
        ResManager.loadKDString("在OpenAPI中通过应用删除操作", "AppService_44", "bos-designer-ai", new Object[0]));
    SaveServiceHelper.save(new DynamicObject[] { recycleBinApp });

    // 6. 清理快捷方式
    QFilter shortcutFilter = new QFilter("bizapp", "=", bizAppId);
    if (QueryServiceHelper.exists("bos_devportal_shortcut", new QFilter[] { shortcutFilter })) {
      // queryOne returns one row, so a single shortcut record is deleted per call.
      DynamicObject shortcutObj = QueryServiceHelper.queryOne("bos_devportal_shortcut", "id",
          new QFilter[] { shortcutFilter });
      if (shortcutObj != null) {
        MainEntityType shortcutMet = EntityMetadataCache.getDataEntityType("bos_devportal_shortcut");
        DeleteServiceHelper.delete(shortcutMet, new String[] { shortcutObj.getString("id") });
      }
    }

    // 7. 删除应用元数据（在所有资源删除后执行）
    AppMetaServiceHelper.deleteApp(bizAppId);
  }

  // ====== 获取应用详情 ======

  public AppDetailResult getApp(AppGetParam param) {
    // Read-only, with no environment or ownership check, only the view permissions. The app must
    // be found in both the metadata cache and the bizapp entity cache, and a miss in either gives
    // APP_NOT_FOUND. Any exception is also reported as APP_NOT_FOUND.
    try {
      // --- 参数校验 ---
      if (StringUtils.isBlank(param.getBizAppId()) && StringUtils.isBlank(param.getBizAppNumber())) {
        return AppDetailResult.fail("PARAM_INVALID",
            ResManager.loadKDString("应用ID和应用编码不能同时为空", "AppService_8", "bos-designer-ai", new Object[0]));
      }
      String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
      if (StringUtils.isBlank(bizAppId)) {
        return AppDetailResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_9", "bos-designer-ai", new Object[0]));
      }

      // --- 权限校验 ---
      if (!DevportalPermissionUtils
          .isDevportalViewPermission("47150e89000000ac")) {
        return AppDetailResult.fail("NO_PERMISSION", ResManager
            .loadKDString("当前用户没有开发平台权限，请联系管理员。", "AppService_10", "bos-designer-ai", new Object[0]));
      }
      if (!DevVerifyServiceHelper.verifyPermission("VIEW", bizAppId)) {
        return AppDetailResult.fail("NO_PERMISSION", ResManager
            .loadKDString("抱歉，您没有开发平台上该应用的权限，请联系管理员。", "AppService_40", "bos-designer-ai", new Object[0]));
      }

      // --- 从缓存加载 ---
      AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
      if (appMetadata == null) {
        return AppDetailResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_9", "bos-designer-ai", new Object[0]));
      }
      DynamicObject appObj = BusinessDataServiceHelper.loadSingleFromCache(bizAppId,
          "bos_devportal_bizapp");
      if (appObj == null) {
        return AppDetailResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_9", "bos-designer-ai", new Object[0]));
      }

      // --- 组装 AppInfo ---
      AppInfo appInfo = new AppInfo();
      appInfo.setId(appObj.getString("id"));
      appInfo.setNumber(appObj.getString("number"));
      appInfo.setName(appObj.getString("name"));
      appInfo.setDescription(appObj.getString("description"));
      appInfo.setBizCloudId(appObj.getString("bizcloud.id"));
      appInfo.setBizCloudName(appObj.getString("bizcloud.name"));
      appInfo.setDevType(appObj.getString("type"));
      appInfo.setDeploystatus(appObj.getString("deploystatus"));
      appInfo.setVisible(appObj.getString("visible"));
      appInfo.setOpenType(appObj.getString("openttype"));
      appInfo.setHomeURL(appObj.getString("homeurl"));
      appInfo.setMainFormId(appObj.getString("mainformid"));
      appInfo.setMainFormName(appObj.getString("mainformname"));
      appInfo.setParentId(appObj.getString("parentid"));
      appInfo.setMasterId(appObj.getString("masterid"));
      appInfo.setIsv(appObj.getString("isv"));
      // String.valueOf turns a missing date into the text "null" rather than null.
      appInfo.setCreateTime(String.valueOf(appObj.get("createdate")));
      appInfo.setModifyTime(String.valueOf(appObj.get("modifydate")));

      return AppDetailResult.success(appInfo);
    } catch (Exception e) {
      LOG.error("Failed to get app", e);
      return AppDetailResult.fail("APP_NOT_FOUND", e.getMessage());
    }
  }

  // ====== 创建扩展应用 ======

  public AppResult extendApp(AppExtendParam param) {
    // Business plugins can cancel through BeforeExtendAppEvent before the original app is loaded
    // or anything is built. Exceptions become EXTEND_APP_FAIL with the exception message.
    try {
      // --- 参数校验 ---
      if (StringUtils.isBlank(param.getBizAppId()) && StringUtils.isBlank(param.getBizAppNumber())) {
        return AppResult.fail("PARAM_INVALID",
            ResManager.loadKDString("应用ID和应用编码不能同时为空", "AppService_25", "bos-designer-ai", new Object[0]));
      }
      String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
      if (StringUtils.isBlank(bizAppId)) {
        return AppResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_26", "bos-designer-ai", new Object[0]));
      }

      // --- 权限、环境校验 ---
      if (!DevportalPermissionUtils
          .isDevportalViewPermission("47150e89000000ac")) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("当前用户没有开发平台权限，请联系管理员。", "AppService_10", "bos-designer-ai", new Object[0]));
      }
      AppResult envResult = checkEnv();
      if (envResult != null) {
        return envResult;
      }
      if (!DevVerifyServiceHelper.verifyPermission(null, bizAppId)) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("抱歉，您没有开发平台上该应用的权限，请联系管理员。", "AppService_27", "bos-designer-ai", new Object[0]));
      }
      if (!AppUtils.checkPagePermission("bos_devportal_bizapplist", "47156aff000000ac")) {
        return AppResult.fail("NO_PERMISSION",
            ResManager.loadKDString("没有权限，请添加权限后再试。", "AppService_28", "bos-designer-ai", new Object[0]));
      }
      // The count must be exactly the string "0". Any other value, including null, is refused with
      // the extend-once message.
      String countNumber = DevportalUtil.getParallelExtCountByIsv(bizAppId,
          "bos_devportal_bizapp", "parentid");
      if (!"0".equals(countNumber)) {
        return AppResult.fail("EXTEND_APP_FAIL", ResManager
            .loadKDString("该应用仅允许扩展1次。", "AppService_29", "bos-designer-ai", new Object[0]));
      }

      // --- 触发 beforeExtendApp 插件事件 ---
      BeforeExtendAppEvent event = new BeforeExtendAppEvent();
      Map<String, Object> args = new HashMap<String, Object>();
      args.put("bizappid", bizAppId);
      args.put("status", "ADDNEW");
      // Wrapped unmodifiable, so plugins can read bizappid and status but cannot change them.
      event.setArgs(Collections.unmodifiableMap(args));

      // 通过 PluginProxy 调用所有注册了 IAppListExtPlugin 的监听器
      PluginProxyImpl pluginProxyUtil = new PluginProxyImpl();
      PluginProxy<IAppListExtPlugin> pluginsProxy = pluginProxyUtil.create(null, IAppListExtPlugin.class);
      // The callback returns null. Its only effect is through the shared event, whose cancel flag
      // and message are read right after.
      pluginsProxy.callReplace(plugin -> {
        plugin.beforeExtendApp(event);
        return null;
      });
      if (event.isCancel()) {
        // A blank cancel message is replaced by a default one.
        return AppResult.fail("EXTEND_APP_FAIL", StringUtils.isNotBlank(event.getCancelMessage())
            ? event.getCancelMessage()
            : ResManager.loadKDString("扩展应用被业务插件取消", "AppService_30", "bos-designer-ai", new Object[0]));
      }

      // --- 加载原始应用并创建扩展应用 ---
      DynamicObject origApp = BusinessDataServiceHelper.loadSingle(bizAppId,
          "bos_devportal_bizapp");
      if (origApp == null) {
        return AppResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_26", "bos-designer-ai", new Object[0]));
      }

      // The new id is set after buildExtendAppObject has copied the original's properties, which
      // skips id, so the extension never keeps the parent's id.
      DynamicObject extApp = buildExtendAppObject(origApp, bizAppId, param);
      extApp.set("id", DBServiceHelper.genStringId());

      // --- 保存 ---
      Map<String, Object> resultMap = AppMetaServiceHelper.save(extApp);
      if (resultMap != null && resultMap.size() > 0 && resultMap.containsKey("success")
          && !Boolean.parseBoolean(resultMap.get("success").toString())) {
        String msg = resultMap.containsKey("message") ? resultMap.get("message").toString() : "";
        return AppResult.fail("EXTEND_APP_FAIL", msg);
      }

      String newAppId = extApp.getString("id");
      String newAppNumber = extApp.getString("number");

      // --- 日志 ---
      MetadataUtil.writeAppMetaLog(newAppId, MetaLogType.AppSave);
      MetadataUtil.writeAiOpLog(
          ResManager.loadKDString("保存", "AppService_AiLog_1", "bos-designer-ai", new Object[0]),
          ResManager.loadKDString("扩展应用", "AppService_AiLog_6", "bos-designer-ai", new Object[0]));

      return AppResult.success(newAppId, newAppNumber);
    } catch (Exception e) {
      LOG.error("Failed to extend app", e);
      return AppResult.fail("EXTEND_APP_FAIL", e.getMessage());
    }
  }

  // ====== 启用/禁用应用 ======

  public AppResult publishApp(AppPublishParam param) {
    // Toggles deploystatus between "1" and "2" for non-extension apps whose visible flag is set.
    // action must be exactly "enable" or "disable", case-sensitive; anything else, including null,
    // is PARAM_INVALID.
    try {
      // --- 参数校验 ---
      if (StringUtils.isBlank(param.getBizAppId()) && StringUtils.isBlank(param.getBizAppNumber())) {
        return AppResult.fail("PARAM_INVALID",
            ResManager.loadKDString("应用ID和应用编码不能同时为空", "AppService_31", "bos-designer-ai", new Object[0]));
      }
      String action = param.getAction();
      if (!"enable".equals(action) && !"disable".equals(action)) {
        return AppResult.fail("PARAM_INVALID",
            ResManager.loadKDString("action参数必须为enable或disable", "AppService_32", "bos-designer-ai", new Object[0]));
      }
      String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
      if (StringUtils.isBlank(bizAppId)) {
        return AppResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_33", "bos-designer-ai", new Object[0]));
      }

      // --- 权限、环境校验 ---
      if (!DevportalPermissionUtils
          .isDevportalViewPermission("47150e89000000ac")) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("当前用户没有开发平台权限，请联系管理员。", "AppService_10", "bos-designer-ai", new Object[0]));
      }
      AppResult envResult = checkEnv();
      if (envResult != null) {
        return envResult;
      }
      if (!DevVerifyServiceHelper.verifyPermission(null, bizAppId)) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("抱歉，您没有开发平台上该应用的权限，请联系管理员。", "AppService_34", "bos-designer-ai", new Object[0]));
      }
      if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
        return AppResult.fail("NO_PERMISSION", ResManager
            .loadKDString("当前开发商没有该资源权限。", "AppService_15", "bos-designer-ai", new Object[0]));
      }

      // --- 加载应用并校验状态 ---
      DynamicObject appObject = BusinessDataServiceHelper.loadSingle(bizAppId, "bos_devportal_bizapp");
      if (appObject == null) {
        return AppResult.fail("APP_NOT_FOUND",
            ResManager.loadKDString("应用不存在", "AppService_33", "bos-designer-ai", new Object[0]));
      }

      // ---- 拒绝扩展应用：type="2" 表示扩展应用，禁用/启用功能仅适用于普通应用 ----
      String appType = appObject.getString("type");
      // Extension apps are refused before the visibility and status checks.
      if ("2".equals(appType)) {
        return AppResult.fail("PUBLISH_APP_FAIL",
            ResManager.loadKDString("扩展应用不支持启用/禁用操作。",
                "AppService_39", "bos-designer-ai", new Object[0]));
      }

      String visible = appObject.getString("visible");
      // An app counts as visible only when visible reads "1" or "true". Otherwise both actions
      // fail, with a message that names the requested action.
      if (!"1".equals(visible) && !"true".equals(visible)) {
        if ("enable".equals(action)) {
          return AppResult.fail("PUBLISH_APP_FAIL", ResManager
              .loadKDString("应用不可见，无法启用。", "AppService_35", "bos-designer-ai", new Object[0]));
        }
        return AppResult.fail("PUBLISH_APP_FAIL", ResManager
              .loadKDString("应用不可见，无法禁用。", "AppService_36", "bos-designer-ai", new Object[0]));
      }

      String deploystatus = appObject.getString("deploystatus");
      // deploystatus="1" 表示禁用(未启用)，deploystatus="2" 表示启用
      if ("enable".equals(action) && !"1".equals(deploystatus)) {
        return AppResult.fail("PUBLISH_APP_FAIL", ResManager
            .loadKDString("应用已处于启用状态。", "AppService_37", "bos-designer-ai", new Object[0]));
      }
      if ("disable".equals(action) && "1".equals(deploystatus)) {
        return AppResult.fail("PUBLISH_APP_FAIL", ResManager
            .loadKDString("应用已处于禁用状态。", "AppService_38", "bos-designer-ai", new Object[0]));
      }

      // --- 执行启用/禁用 ---
      if ("enable".equals(action)) {
        appObject.set("deploystatus", "2");
      } else {
        appObject.set("deploystatus", "1");
      }

      Map<String, Object> resultMap = AppMetaServiceHelper.save(appObject);
      if (resultMap != null && resultMap.size() > 0 && resultMap.containsKey("success")
          && !Boolean.parseBoolean(resultMap.get("success").toString())) {
        String msg = resultMap.containsKey("message") ? resultMap.get("message").toString() : "";
        return AppResult.fail("PUBLISH_APP_FAIL", msg);
      }

      String appId = appObject.getString("id");
      String appNumber = appObject.getString("number");

      // --- 日志 ---
      MetadataUtil.writeAppMetaLog(appId, MetaLogType.Deploy);
      MetadataUtil.writeAiOpLog(
          ResManager.loadKDString("保存", "AppService_AiLog_1", "bos-designer-ai", new Object[0]),
          "enable".equals(action)
              ? ResManager.loadKDString("启用应用", "AppService_AiLog_7", "bos-designer-ai", new Object[0])
              : ResManager.loadKDString("禁用应用", "AppService_AiLog_8", "bos-designer-ai", new Object[0]));

      return AppResult.success(appId, appNumber);
    } catch (Exception e) {
      LOG.error("Failed to publish app", e);
      return AppResult.fail("PUBLISH_APP_FAIL", e.getMessage());
    }
  }

  // ====== 私有辅助方法 ======

  /**
   * 按编码查找已存在应用，支持原始编码和带开发商前缀的编码
   * 如果找到多个同名应用，优先返回当前开发商的应用
   */
  private DynamicObject findExistingAppByNumber(String rawNumber, String currentIsv) {
    // Candidates are the raw number, its lowercase form, the developer-prefixed number from
    // autoIsvNumber and that number's lowercase form. The LinkedHashSet drops repeats, so an
    // already-lowercase number adds one entry, not two. All candidates are matched in one "in"
    // query.
    if (StringUtils.isBlank(rawNumber)) {
      return null;
    }
    // 构造候选编码列表：原始编码 + 带开发商前缀的编码
    Set<String> candidates = new LinkedHashSet<String>();
    candidates.add(rawNumber);
    candidates.add(rawNumber.toLowerCase());
    String isvNumber = DevportalUtil.autoIsvNumber(rawNumber);
    if (StringUtils.isNotBlank(isvNumber)) {
      candidates.add(isvNumber);
      candidates.add(isvNumber.toLowerCase());
    }
    // 一次DB查询所有候选应用
    DynamicObjectCollection apps = QueryServiceHelper.query("bos_devportal_bizapp",
        "id,number,isv,type,parentid,masterid",
        new QFilter[] { new QFilter("number", "in", candidates) });
    // Returns null when no candidate matches, and createApp then goes on to a fresh create.
    if (apps == null || apps.isEmpty()) {
      return null;
    }
    // 优先级：同 isv > 其他 isv 的原生应用(type!=2) > 其他 isv 的扩展应用
    DynamicObject sameIsv = null;
    DynamicObject otherIsvOriginal = null;
    DynamicObject otherIsvExtended = null;
    // Within each category the first row returned wins. For example, rows [extension by developer
    // A, original by developer A] requested by developer B return the original. Any row owned by B
    // itself would win over both.
    for (DynamicObject app : apps) {
      if (StringUtils.equals(currentIsv, app.getString("isv"))) {
        if (sameIsv == null) sameIsv = app;
      } else if (!"2".equals(app.getString("type"))) {
        if (otherIsvOriginal == null) otherIsvOriginal = app;
      } else {
        if (otherIsvExtended == null) otherIsvExtended = app;
      }
    }
    if (sameIsv != null) return sameIsv;
    return otherIsvOriginal != null ? otherIsvOriginal : otherIsvExtended;
  }

  /**
   * 查找指定父应用下指定开发商的扩展应用
   */
  private DynamicObject findExtendAppByParentAndIsv(String parentAppId, String isv) {
    // Returns null without querying when either argument is blank. When several extensions match,
    // the first row is returned.
    if (StringUtils.isBlank(parentAppId) || StringUtils.isBlank(isv)) {
      return null;
    }
    DynamicObjectCollection exts = QueryServiceHelper.query("bos_devportal_bizapp",
        "id,number,isv,type,parentid",
        new QFilter[] {
            new QFilter("parentid", "=", parentAppId),
            new QFilter("isv", "=", isv)
        });
    if (exts != null && !exts.isEmpty()) {
      return exts.get(0);
    }
    return null;
  }

  /**
   * 构建扩展应用对象
   * 复制原始应用属性，设置 type="2"(扩展应用) 和 parentid=原应用ID
   */
  private DynamicObject buildExtendAppObject(DynamicObject origApp, String bizAppId,
      AppExtendParam param) {
    // Starts from every non-null property value of the original app except isv and id. The fields
    // that make it an extension are then overwritten.
    DynamicObject extApp = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");

    // 复制原始应用属性（跳过 isv 和 id 字段，isv 由当前开发商设置）
    DataEntityPropertyCollection props = origApp.getDataEntityType().getProperties();
    // Iterates the properties declared by the original's entity type, so type, parentid, number
    // and bizcloud are copied first and replaced further down.
    for (IDataEntityProperty prop : props) {
      String key = prop.getName();
      if ("isv".equals(key) || "id".equals(key)) {
        continue;
      }
      Object val = prop.getValue(origApp);
      if (val != null) {
        extApp.set(key, val);
      }
    }

    // 设置扩展应用特有字段
    extApp.set("isv", AppUtils.getDeveloperInfo());
    extApp.set("type", "2");            // 扩展应用
    extApp.set("parentid", bizAppId);    // 父应用ID
    // 扩展应用设置 masterid：保留原应用的masterid，若为空则用原应用ID
    String masterId = StringUtils.isNotBlank(origApp.getString("masterid"))
        ? origApp.getString("masterid") : bizAppId;
    extApp.set("masterid", masterId);
    // 扩展应用设置 inheritpath：拼接父应用路径和父应用ID
    String parentInheritPath = origApp.getString("inheritpath");
    String inheritPath;
    if (StringUtils.isNotBlank(parentInheritPath)) {
      // 去掉前导逗号（如 ",appId,parentId" → "appId,parentId"）
      if (parentInheritPath.startsWith(",")) {
        parentInheritPath = parentInheritPath.substring(1);
      }
      inheritPath = parentInheritPath + "," + bizAppId;
    } else {
      inheritPath = bizAppId;
    }
    extApp.set("inheritpath", inheritPath);

    // 覆盖参数指定的字段
    if (StringUtils.isNotBlank(param.getName())) {
      // Without a name, the extension is named after the original plus "_ext".
      extApp.set("name", param.getName());
    } else {
      extApp.set("name", origApp.getString("name") + "_ext");
    }
    // Description is overwritten only when non-null, so an empty string clears it.
    if (param.getDescription() != null) {
      extApp.set("description", param.getDescription());
    }

    // 业务云
    String bizCloudId = resolveBizCloudId(param.getBizCloudId(), param.getBizCloudNumber());
    // Cloud precedence is explicit id, then number, then the original app's cloud. When none is
    // found, bizcloud keeps the value copied from the original.
    if (StringUtils.isBlank(bizCloudId)) {
      bizCloudId = origApp.getString("bizcloud.id");
    }
    if (StringUtils.isNotBlank(bizCloudId)) {
      DynamicObject cloudObject = BusinessDataServiceHelper.loadSingle(bizCloudId,
          "bos_devportal_bizcloud", "id,number,name");
      extApp.set("bizcloud", cloudObject);
    }

    // 编码：如果用户传了就用用户传的，否则自动生成
    if (StringUtils.isNotBlank(param.getNumber())) {
      String number = DevportalUtil.autoIsvNumber(param.getNumber());
      extApp.set("number", number.toLowerCase());
    } else {
      String origNumber = AppReader.getAppNumberById(bizAppId);
      String number = AppUtils.autoExtendedNumber(origNumber);
      number = AppUtils.autoAppNumber(bizCloudId, number, "_ext");
      extApp.set("number", number.toLowerCase());
    }

    return extApp;
  }

}
