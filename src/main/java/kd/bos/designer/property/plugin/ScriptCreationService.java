/*
 * Creates a KingScript TS plugin script record in the ide_pluginscript entity for a form of a
 * business app. createScript validates the parameters, resolves the form and checks that it is
 * editable, and loads the app metadata. It then builds the classname from buildModule and
 * buildClassNameBody and refuses to continue if a record with that classname already exists. It
 * picks a script type and, when no content is supplied, a template whose body is read from the
 * same entity and prefixed with a header from initTitleContent. Every failure comes back as a fail
 * result instead of an exception, and the static helpers share no mutable state.
 */
package kd.bos.designer.property.plugin;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.devportal.common.kingscript.KingScriptPluginType;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 脚本（KingScript TS 插件）创建服务。
 *
 * <p>职责：创建 KingScript TS 插件脚本，并保存到 ide_pluginscript 库。</p>
 */
public class ScriptCreationService {

    /**
     * Used only in createScript's catch block, so unexpected errors are logged before being turned
     * into a fail result.
     */
    private static final Log logger = LogFactory.getLog(ScriptCreationService.class);

    /**
     * One entity serves three roles: the classname uniqueness check, the target of the new record,
     * and the source of template bodies in loadTemplateContent.
     */
    private static final String IDE_PLUGINSCRIPT = "ide_pluginscript";
    private static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";
    private static final String SUFFIX = ".ts";

    /**
     * matches() requires the whole string to fit, so "my-script" or "a.b" is rejected; a blank
     * number never gets here because validateParam checks blankness first.
     */
    private static final Pattern SCRIPT_NUMBER_PATTERN = Pattern.compile("[a-z0-9A-Z_]+");

    // 内置模板 ID
    private static final String BILLTS = "rnry3Wse";
    /**
     * These ids are primary keys of template records in ide_pluginscript; resolveTemplateId picks
     * one and loadTemplateContent reads its txt_scriptcontext_tag.
     */
    private static final String LISTTS = "ZMJMZ50L";
    private static final String FORMTS = "p1MEoP47";
    private static final String OPERATIONTS = "npsEzBqI";
    private static final String MOBILE_FORM = "J1oZDEE4";
    private static final String MOBILE_BILL = "H0j7Vznm";
    private static final String MOBILE_BILL_LIST = "RIe5s2q5";
    private static final String BASEDATA_CONTROLLERTS = "LYZdiIcI";

    /**
     * All members are static, so the class is never instantiated.
     */
    private ScriptCreationService() {
        // Utility class
    }

    /**
     * 创建 KingScript TS 脚本。
     *
     * <p>流程：参数校验 -> 表单解析与可编辑校验 -> 应用信息获取 -> 拼接 classname -> 唯一性校验 ->
     *          生成内容 -> 构建实体 -> 入库并返回结果。</p>
     *
     * @param param 创建参数
     * @return 创建结果；校验失败返回 {@link ScriptCreationResult#fail(String)}；
     *         脚本全路径重复返回 {@link ScriptCreationResult#fail(String, String)}（errorCode=SCRIPT_EXISTS）
     */
    public static ScriptCreationResult createScript(ScriptCreationParam param) {
        // validateParam returns null when every check passes, otherwise the fail result for the
        // first failing field.
        ScriptCreationResult validateResult = validateParam(param);
        if (validateResult != null) {
            return validateResult;
        }

        // Any exception from the metadata reads, queries, user id parsing or save below is caught
        // here and returned as a fail result carrying the exception message.
        try {
            String formId = MetadataUtil.getFormIdByNumber(param.getFormNumber());
            if (StringUtils.isBlank(formId)) {
                return ScriptCreationResult.fail(String.format(ResManager.loadKDString("表单不存在: %1$s。", "MetaPluginRegistrationService_14", "bos-designer-ai", new Object[0]), param.getFormNumber()));
            }

            FormMetadata formMetadata = MetadataUtil.readFormMetadata(formId);
            if (formMetadata == null) {
                return ScriptCreationResult.fail(String.format(ResManager.loadKDString("读取表单元数据失败: %1$s。", "MetaPluginRegistrationService_15", "bos-designer-ai", new Object[0]), param.getFormNumber()));
            }

            // checkEditable yields null for an editable form and a ready-made error message
            // otherwise, which is passed through unchanged.
            String editableError = MetadataUtil.checkEditable(formId, param.getFormNumber(), formMetadata);
            if (editableError != null) {
                return ScriptCreationResult.fail(editableError);
            }

            AppMetadata appInfo = AppMetaServiceHelper.loadAppMetadataFromCacheById(param.getBizAppId(), false);
            if (appInfo == null) {
                return ScriptCreationResult.fail(ResManager.loadKDString("无法获取应用元数据信息。", "ScriptCreationService_0", "bos-designer-ai", new Object[0]));
            }

            // Stopping on a blank module matters: otherwise the classname would begin with "/" and
            // no cloud prefix.
            String module = buildModule(appInfo);
            if (StringUtils.isBlank(module)) {
                return ScriptCreationResult.fail(ResManager.loadKDString("无法获取应用所属云的信息。", "ScriptCreationService_4", "bos-designer-ai", new Object[0]));
            }
            String bodyPart = buildClassNameBody(appInfo, param.getScriptNumber());
            // Example: prefix "cosmic", cloud number "FI", app number "AP", script number
            // "MyScript" give module "@cosmic/FI", body "ap/myscript" and classname
            // "@cosmic/FI/ap/myscript.ts"; only the body is lowercased.
            String className = module + "/" + bodyPart + SUFFIX;

            QFilter qClassName = new QFilter("classname", "=", className);
            // Because the body is lowercased, script numbers that differ only in case map to the
            // same classname and are reported with error code SCRIPT_EXISTS.
            if (QueryServiceHelper.exists(IDE_PLUGINSCRIPT, new QFilter[]{qClassName})) {
                return ScriptCreationResult.fail("SCRIPT_EXISTS", String.format(ResManager.loadKDString("脚本路径已存在: %1$s。", "ScriptCreationService_1", "bos-designer-ai", new Object[0]), className));
            }

            // The same short id becomes the record's primary key and is returned to the caller in
            // the success result.
            String scriptId = Uuid8.generateShortUuid();
            // Resolves to an empty string when the form has no business-unit relation row.
            String bizUnitId = getBizunit(formId);
            String modelType = formMetadata.getModelType();
            String scriptType = resolveScriptType(modelType, param.getTargetType());
            boolean isGenerate = false;
            String fullContent;
            // Supplied content is stored exactly as given, with no header; otherwise the template
            // body gets the author/date header, and a missing template leaves only the header.
            if (StringUtils.isNotBlank(param.getScriptContent())) {
                fullContent = param.getScriptContent();
            } else {
                String templateId = resolveTemplateId(modelType, param.getTargetType());
                String rawContent = loadTemplateContent(templateId);
                fullContent = initTitleContent() + rawContent;
            }

            String compiledScript = "";
            String sourceMap = "";

            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(IDE_PLUGINSCRIPT);
            dynamicObject.set("id", scriptId);
            dynamicObject.set("enginetype", "1");
            dynamicObject.set("classname", className);
            dynamicObject.set("scriptmodule", module);
            dynamicObject.set("txt_scriptname", param.getScriptName());
            dynamicObject.set("txt_scriptnumber", param.getScriptNumber());
            dynamicObject.set("description", param.getDescription() != null ? param.getDescription() : "");
            dynamicObject.set("cbox_script_type", scriptType);
            dynamicObject.set("bizappid", param.getBizAppId());
            dynamicObject.set("bizunitid", bizUnitId);
            String isv = ISVService.getISVInfo().getId();
            dynamicObject.set("isv", isv);
            // A non-numeric user id makes parseLong throw, which the outer catch converts into a
            // fail result.
            long userId = Long.parseLong(RequestContext.get().getUserId());
            dynamicObject.set("creater", userId);
            dynamicObject.set("modifier", userId);
            // One Timestamp is shared by createdate and modifydate, so a new record shows
            // identical creation and modification times.
            Date now = new Date();
            Timestamp timestamp = new Timestamp(now.getTime());
            dynamicObject.set("createdate", timestamp);
            dynamicObject.set("modifydate", timestamp);
            // The script text goes into txt_scriptcontext_tag, the same field loadTemplateContent
            // reads from template records.
            dynamicObject.set("txt_scriptcontext_tag", fullContent);
            dynamicObject.set("txt_scriptcontext", " ");
            dynamicObject.set("txt_scriptcompile_tag", compiledScript);
            dynamicObject.set("txt_scriptsrcmap_tag", sourceMap);

            // Saving is the last step, so any earlier failure leaves nothing persisted.
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

            // isGenerate is passed as false on every path.
            return ScriptCreationResult.success(ResManager.loadKDString("脚本创建成功。","ScriptCreationService_2","bos-designer-ai",new Object[0]), scriptId, className, isGenerate);

        } catch (Exception e) {
            logger.error("Script creation error", e);
            return ScriptCreationResult.fail(String.format(ResManager.loadKDString("脚本创建异常: %1$s。", "ScriptCreationService_3", "bos-designer-ai", new Object[0]), e.getMessage()));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure; the pattern check comes last
     * because scriptNumber is known to be non-blank by then.
     */
    private static ScriptCreationResult validateParam(ScriptCreationParam param) {
        if (param == null) {
            return ScriptCreationResult.fail(ResManager.loadKDString("参数不能为空。", "ScriptCreationService_v0", "bos-designer-ai", new Object[0]));
        }
        if (StringUtils.isBlank(param.getBizAppId())) {
            return ScriptCreationResult.fail(ResManager.loadKDString("bizAppId不能为空。","ScriptCreationService_v1","bos-designer-ai",new Object[0]));
        }
        if (StringUtils.isBlank(param.getFormNumber())) {
            return ScriptCreationResult.fail(ResManager.loadKDString("formNumber不能为空。","ScriptCreationService_v2","bos-designer-ai",new Object[0]));
        }
        if (StringUtils.isBlank(param.getScriptNumber())) {
            return ScriptCreationResult.fail(ResManager.loadKDString("scriptNumber不能为空。","ScriptCreationService_v3","bos-designer-ai",new Object[0]));
        }
        if (StringUtils.isBlank(param.getScriptName())) {
            return ScriptCreationResult.fail(ResManager.loadKDString("scriptName不能为空。","ScriptCreationService_v4","bos-designer-ai",new Object[0]));
        }
        if (param.getTargetType() == null) {
            return ScriptCreationResult.fail(ResManager.loadKDString("targetType不能为空。","ScriptCreationService_v5","bos-designer-ai",new Object[0]));
        }
        if (!SCRIPT_NUMBER_PATTERN.matcher(param.getScriptNumber()).matches()) {
            return ScriptCreationResult.fail(ResManager.loadKDString("scriptNumber格式不正确，仅允许字母、数字、下划线。","ScriptCreationService_v6","bos-designer-ai",new Object[0]));
        }
        return null;
    }

    /**
     * 拼接脚本 module（路径前缀）。
     *
     * <p>格式：@&lt;产品前缀，默认 cosmic&gt;/&lt;BizCloudNumber&gt;。BizCloud 编码从应用元数据的 BizCloudID 解析。</p>
     *
     * @param appInfo 应用元数据
     * @return module 字符串；BizCloudID 为空、BizCloud 查询不到或其编码为空时返回空字符串
     */
    private static String buildModule(AppMetadata appInfo) {
        // The module is "@<prefix>/<cloud number>", and each lookup failure below returns an empty
        // string, which createScript treats as an error.
        String bizCloudId = appInfo.getBizCloudID();
        if (StringUtils.isBlank(bizCloudId)) {
            return "";
        }
        DynamicObject cloudObj = BusinessDataServiceHelper.loadSingleFromCache(bizCloudId, BOS_DEVPORTAL_BIZCLOUD, "number");
        if (cloudObj == null) {
            return "";
        }
        String bizCloudNumber = cloudObj.getString("number");
        if (StringUtils.isBlank(bizCloudNumber)) {
            return "";
        }
        // The prefix can be overridden by the JVM system property kingscript.product.module and
        // falls back to "cosmic".
        String productPrefix = System.getProperty("kingscript.product.module", "cosmic");
        return "@" + productPrefix + "/" + bizCloudNumber;
    }

    /**
     * 拼接脚本 classname 主体部分（不含 module 和 .ts 后缀）。
     *
     * <p>格式：&lt;BizAppNumber&gt;/&lt;ScriptNumber&gt;，转为小写。</p>
     *
     * @param appInfo      应用元数据（取 Number）
     * @param scriptNumber 脚本编号（用户指定）
     * @return 主体部分（不含 module）
     */
    private static String buildClassNameBody(AppMetadata appInfo, String scriptNumber) {
        String bizAppNumber = appInfo.getNumber();
        // The whole "<app number>/<script number>" path is lowercased, e.g. "AP" and "MyScript"
        // become "ap/myscript".
        return (bizAppNumber + "/" + scriptNumber).toLowerCase();
    }

    /**
     * 获取单据所属业务单元。
     * @param formId 单据id
     * @return 业务单元 id；查询不到时返回空字符串
     */
    private static String getBizunit(String formId) {
        // createScript always passes a non-blank formId; the guard only covers other callers.
        if (StringUtils.isBlank(formId)) {
            return "";
        }
        QFilter qFormId = new QFilter("form", "=", formId);
        // The relation entity links a form to its business unit; only the bizunit value of the
        // returned row is used.
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizunit,bizapp", new QFilter[]{qFormId});
        if (pageRelInfo == null) {
            return "";
        }
        return pageRelInfo.getString("bizunit");
    }

    /**
     * The target type wins over the model type: OPERATION, BASEDATA_CONTROLLER and both list
     * targets map directly. Otherwise DynamicFormModel or MobileFormModel gives a form plugin, and
     * any other model, including a blank one, gives a bill plugin; for example MOBILE_BILL_FORM
     * with MobileFormModel becomes a form plugin.
     */
    private static String resolveScriptType(String modelType, PluginRegistrationParam.TargetType targetType) {
        if (targetType == PluginRegistrationParam.TargetType.OPERATION) {
            return KingScriptPluginType.OPERATE_PLUGIN.getValue();
        }
        if (targetType == PluginRegistrationParam.TargetType.BASEDATA_CONTROLLER) {
            return KingScriptPluginType.BASE_DATA_CONTROLLER.getValue();
        }
        if (targetType == PluginRegistrationParam.TargetType.LIST_FORM ||
            targetType == PluginRegistrationParam.TargetType.MOBILE_LIST_FORM) {
            return KingScriptPluginType.LIST_PLUGIN.getValue();
        }
        if ("DynamicFormModel".equals(modelType) || "MobileFormModel".equals(modelType)) {
            return KingScriptPluginType.FORM_PLUGIN.getValue();
        }
        return KingScriptPluginType.BILL_PLUGIN.getValue();
    }

    /**
     * 根据 modelType 和 targetType 解析对应的 TS 模板 ID。
     *
     * <p>优先级：targetType 直接指定的插件类型 > modelType 推导 > 默认单据插件。</p>
     *
     * @param modelType  表单模型类型（DynamicFormModel / MobileFormModel / 空）
     * @param targetType 目标插件类型（可空，优先于 modelType）
     * @return 模板 ID（对应 ide_pluginscript 表 id 字段）
     */
    private static String resolveTemplateId(String modelType, PluginRegistrationParam.TargetType targetType) {
        // targetType 优先
        if (targetType == PluginRegistrationParam.TargetType.OPERATION) {
            // Unlike resolveScriptType, list targets split here: LIST_FORM gets the list template
            // and MOBILE_LIST_FORM the mobile list template, though both get the list plugin type.
            return OPERATIONTS;
        }
        if (targetType == PluginRegistrationParam.TargetType.BASEDATA_CONTROLLER) {
            return BASEDATA_CONTROLLERTS;
        }
        if (targetType == PluginRegistrationParam.TargetType.LIST_FORM) {
            return LISTTS;
        }
        if (targetType == PluginRegistrationParam.TargetType.MOBILE_LIST_FORM) {
            return MOBILE_BILL_LIST;
        }
        // modelType 推导
        if ("DynamicFormModel".equals(modelType)) {
            // Reached only when the target type is not one of the four handled above.
            return FORMTS;
        }
        if ("MobileFormModel".equals(modelType)) {
            return MOBILE_FORM;
        }
        // 默认单据
        if (targetType == PluginRegistrationParam.TargetType.MOBILE_BILL_FORM) {
            // MOBILE_BILL_FORM reaches this only when the model type is neither form model, so
            // MOBILE_BILL_FORM with MobileFormModel gets the mobile form template instead.
            return MOBILE_BILL;
        }
        return BILLTS;
    }

    /**
     * 加载模板文件内容（从 ide_pluginscript 模板记录读取）。
     *
     * @param templateId 模板 ID
     * @return 模板正文内容；模板不存在或内容为空时返回空字符串
     */
    private static String loadTemplateContent(String templateId) {
        if (StringUtils.isBlank(templateId)) {
            return "";
        }
        // The template is loaded by primary key; a missing record or null content yields "", so
        // creation proceeds with just the header.
        DynamicObject scriptObj = BusinessDataServiceHelper.loadSingle(templateId, IDE_PLUGINSCRIPT);
        if (scriptObj == null) {
            return "";
        }
        String content = scriptObj.getString("txt_scriptcontext_tag");
        return content != null ? content : "";
    }

    /**
     * Builds a doc-comment header with the current user's name and today's date as yyyy-MM-dd in
     * the JVM default time zone. A new SimpleDateFormat is created on each call because that class
     * is not thread-safe.
     */
    private static String initTitleContent(){
        String userName = RequestContext.get().getUserName();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return
                "/**\n" +
                " * @author " + userName + "\n" +
                " * @date " + date + "\n" +
                " */\n";
    }
}
