/*
 * Reads form and entity metadata, decides whether the current developer and user may edit, add or
 * read forms, and saves metadata while writing logs. Each check method returns a localized error
 * message for the first condition that fails, or null when every step passes, so callers treat any
 * non-null string as a refusal. checkEditable and checkCanAddForm run environment, developer
 * registration, permission, lock and ownership steps in a fixed order, and the first failure
 * decides the message. saveAndLog writes the form and an optional entity in one save and writes a
 * form log only after a successful save. The log helpers catch their own exceptions, so a logging
 * failure never changes the caller's result.
 */
package kd.bos.designer.property.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.common.util.LightExtUtil;
import kd.bos.devportal.util.DevportalPermissionUtils;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.dao.MetaType;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;

/**
 * 元数据工具类
 * <p>封装元数据读写、权限检查、环境检查等通用操作</p>
 * <p>提供统一的元数据操作入口，屏蔽底层 API 细节</p>
 *
 */
public final class MetadataUtil {

	/**
	 * Used only to record warnings when a save or a log write throws.
	 */
	private static final Log logger = LogFactory.getLog(MetadataUtil.class);

	// 权限点编码
	private static final String PERM_ITEM_VIEW = "47150e89000000ac"; // 查看
	/**
	 * Paired with the bos_devportal_bizpagelist page in checkPageNewPermission, just as the view
	 * item serves checkDevportalViewPermission and the modify item serves
	 * checkPageModifyPermission.
	 */
	private static final String PERM_ITEM_NEW = "47156aff000000ac"; // 新增
	private static final String PERM_ITEM_MODIFY = "4715a0df000000ac"; // 编辑
	private static final String PC_DEVPORTAL_MAIN = "pc_devportal_main";

	/**
	 * Private so the class is used only through its static methods.
	 */
	private MetadataUtil() {
	}

	// ==================== 元数据读写 ====================

	/**
	 * 根据表单编号获取表单ID
	 *
	 * @param formNumber 表单编号
	 * @return 表单ID，不存在返回 null
	 */
	public static String getFormIdByNumber(String formNumber) {
		// The lookup is limited to the Form category; checkReadable(String) uses this to turn a
		// number into an id.
		return MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
	}

	/**
	 * 读取表单元数据
	 *
	 * @param formId 表单ID
	 * @return 表单元数据，不存在返回 null
	 */
	public static FormMetadata readFormMetadata(String formId) {
		// The cast relies on the Form category yielding form metadata; a null result is treated by
		// the checks below as nothing to compare, so it passes.
		return (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
	}

	/**
	 * 读取实体元数据
	 *
	 * @param entityId 实体ID
	 * @return 实体元数据，不存在返回 null
	 */
	public static EntityMetadata readEntityMetadata(String entityId) {
		return (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
	}

	/**
	 * 创建元数据写入器
	 *
	 * @param modelType 元数据类型
	 * @return 元数据写入器
	 */
	public static MetadataWriter createMetadataWriter(String modelType) {
		// A new writer on every call; saveAndLog passes the form's model type, so a paired entity
		// is saved through the same writer.
		return new MetadataWriter(modelType);
	}

	// ==================== 环境与权限检查 ====================

	/**
	 * 获取当前开发商ID
	 *
	 * @return 当前开发商ID，未注册时为空
	 */
	public static String getCurrentIsv() {
		// A blank id means no developer is registered in this data center, and every check below
		// refuses on blank before comparing ownership.
		return ISVServiceHelper.getISVInfo().getId();
	}

	/**
	 * 判断当前环境是否灰度功能环境
	 *
	 * @return true 表示灰度环境
	 */
	public static boolean isGrayGroup() {
		return AppGroupUtils.isGrayGroup();
	}

	/**
	 * 判断是否生产环境
	 *
	 * @return true 表示生产环境
	 */
	public static boolean isProductEnv() {
		return EnvTypeHelper.isProductEnv();
	}

	/**
	 * 判断是否生产环境（忽略金蝶开发商）
	 *
	 * @return true 表示生产环境
	 */
	public static boolean isProductEnvIgnoreKingDeeIsv() {
		return EnvTypeHelper.isProductEnvIgnoreKingDeeIsv();
	}

	/**
	 * 判断平台是否正在进行系统升级
	 *
	 * @return true 表示正在升级
	 */
	public static boolean isDeploying() {
		return EnvTypeHelper.isDeploying();
	}

	/**
	 * 检查环境是否可写（非生产、非升级中）
	 *
	 * @return 错误信息，null 表示通过
	 */
	public static String checkEnv() {
		// Production is tested before deployment, so during an upgrade in production the
		// production message is returned.
		if (isProductEnv()) {
			return ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据。", "MetadataUtil_2",
					"bos-designer-ai");
		}
		if (isDeploying()) {
			return ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。", "MetadataUtil_3",
					"bos-designer-ai");
		}
		return null;
	}

	/**
	 * 检查应用资源权限（当前开发商是否拥有该应用资源）
	 *
	 * @param bizAppId 应用ID
	 * @return 错误信息，null 表示通过
	 */
	public static String checkAppWritable(String bizAppId) {
		// Environment problems are reported before developer registration or app-resource
		// ownership.
		String envError = checkEnv();
		if (envError != null) {
			return envError;
		}

		String currentIsv = getCurrentIsv();
		if (StringUtils.isBlank(currentIsv)) {
			return ResManager.loadKDString("当前数据中心未注册开发商，请使用超级管理员账号登录并注册开发商。", "MetadataUtil_4",
					"bos-designer-ai");
		}

		// A blank bizAppId skips the ownership test, leaving only the environment and registration
		// steps.
		if (StringUtils.isNotBlank(bizAppId) && !AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
			return ResManager.loadKDString("当前开发商没有该应用的资源权限，不允许修改。", "MetadataUtil_30", "bos-designer-ai");
		}

		return null;
	}

	/**
	 * 检查应用创建资源权限
	 *
	 * @return 错误信息，null 表示通过
	 */
	public static String checkAppCreatable() {
		// Same steps as checkAppWritable minus the app-resource ownership test.
		String envError = checkEnv();
		if (envError != null) {
			return envError;
		}

		String currentIsv = getCurrentIsv();
		if (StringUtils.isBlank(currentIsv)) {
			return ResManager.loadKDString("当前数据中心未注册开发商，请使用超级管理员账号登录并注册开发商。", "MetadataUtil_4",
					"bos-designer-ai");
		}

		return null;
	}

	/**
	 * 检查表单的开发商归属是否匹配当前开发商
	 *
	 * @param formId 表单ID
	 * @return 错误信息，null 表示通过
	 */
	public static String checkFormIsvMatch(String formId) {
		// Only registration and form ownership are checked here; no environment or permission step
		// runs.
		String currentIsv = getCurrentIsv();
		if (StringUtils.isBlank(currentIsv)) {
			return ResManager.loadKDString("当前数据中心未注册开发商，请使用超级管理员账号登录并注册开发商。", "MetadataUtil_4",
					"bos-designer-ai");
		}

		FormMetadata meta = readFormMetadata(formId);
		// A form that cannot be read passes this check.
		if (meta == null) {
			return null;
		}

		String metadataIsv = meta.getIsv();
		// A blank owner passes for any developer, because the next test also requires a non-blank
		// owner.
		if ("kingdee".equalsIgnoreCase(currentIsv) && StringUtils.isBlank(metadataIsv)) {
			return null;
		}

		// Example: current developer "abc" with owner "xyz" returns the not-owner message; with
		// owner "abc" or a blank owner it returns null.
		if (StringUtils.isNotBlank(metadataIsv) && !StringUtils.equals(currentIsv, metadataIsv)) {
			return ResManager.loadKDString("表单不属于当前开发商，无法执行此操作。", "MetadataUtil_31", "bos-designer-ai");
		}

		return null;
	}

	/**
	 * 检查当前用户是否有开发管理页面的编辑权限
	 *
	 * @return true 表示有权限
	 */
	public static boolean checkPageModifyPermission() {
		// Uses the same page list form as checkPageNewPermission but with the modify item;
		// checkEditable calls this as step 5.
		return AppUtils.checkPagePermission("bos_devportal_bizpagelist", PERM_ITEM_MODIFY);
	}

	/**
	 * 校验当前用户对应用的开发权限
	 *
	 * @param bizAppId 应用ID
	 * @return true 表示有权限
	 */
	public static boolean verifyPermission(String bizAppId) {
		// The null first argument is passed as is; checkCanAddForm calls the same helper with
		// "addnewpage" instead.
		return DevVerifyServiceHelper.verifyPermission(null, bizAppId);
	}

	/**
	 * 校验当前表单是否被锁定
	 *
	 * @param formNumber 表单编号
	 * @return 校验结果，包含 result（是否锁定）和 username（锁定者）
	 */
	public static Map<String, Object> verifyLock(String formNumber) {
		// checkEditable reads the keys result and username from the returned map.
		return DevVerifyServiceHelper.verifyLock(null, formNumber);
	}

	/**
	 * 判断表单是否为轻扩展类型
	 *
	 * @param formId 表单ID
	 * @return true 表示轻扩展
	 */
	public static boolean isLightExt(String formId) {
		return LightExtUtil.isLightExt(formId);
	}

	/**
	 * 综合检查表单是否可编辑
	 * <p>包含环境检查、开发商检查、权限检查、锁定检查、ISV归属检查、轻扩展检查</p>
	 *
	 * @param formId     表单ID
	 * @param formNumber 表单编号
	 * @return 错误信息，null 表示可编辑
	 */
	public static String checkEditable(String formId, String formNumber) {
		// With null pre-read metadata, the full overload reads the form itself.
		return checkEditable(formId, formNumber, null);
	}

	/**
	 * 综合检查表单是否可编辑
	 *
	 * @param formId          表单ID
	 * @param formNumber      表单编号
	 * @param preReadMetadata 预读的元数据（可为null，为null时内部读取）
	 * @return 错误信息，null 表示可编辑
	 */
	public static String checkEditable(String formId, String formNumber, FormMetadata preReadMetadata) {
		// 1. 灰度环境
		if (isGrayGroup()) {
			// The gray-group check runs first, so its message wins even when production or
			// deployment also applies; checkEnv does not include this step.
			return ResManager.loadKDString("灰度功能不允许编辑元数据。", "MetadataUtil_1", "bos-designer-ai");
		}

		// 2. 生产环境
		if (isProductEnv()) {
			return ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据。", "MetadataUtil_2", "bos-designer-ai");
		}

		// 3. 升级中
		if (isDeploying()) {
			return ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。", "MetadataUtil_3", "bos-designer-ai");
		}

		// 4. 开发商是否注册
		String currentIsv = getCurrentIsv();
		if (StringUtils.isBlank(currentIsv)) {
			return ResManager.loadKDString("当前数据中心未注册开发商，请使用超级管理员账号登录并注册开发商。", "MetadataUtil_4",
					"bos-designer-ai");
		}

		// 5. 页面修改权限
		if (!checkPageModifyPermission()) {
			return ResManager.loadKDString("无权限：当前用户没有开发管理页面的修改权限。", "MetadataUtil_5", "bos-designer-ai");
		}

		// 6. 应用开发权限
		FormMetadata meta = preReadMetadata != null ? preReadMetadata : readFormMetadata(formId);
		// Without metadata there is no app id, and the app permission step is skipped.
		String bizAppId = meta != null ? meta.getBizappId() : null;
		if (StringUtils.isNotBlank(bizAppId) && !verifyPermission(bizAppId)) {
			return ResManager.loadKDString("无权限：当前用户没有该应用的开发权限，请联系管理员。", "MetadataUtil_6",
					"bos-designer-ai");
		}

		// 7. 锁定检查
		if (StringUtils.isNotBlank(formNumber)) {
			// A blank form number skips the lock check entirely.
			Map<String, Object> lockInfo = verifyLock(formNumber);
			// Only a Boolean TRUE under result counts as locked; a null map, a missing key or a
			// non-Boolean value passes.
			if (lockInfo != null && Boolean.TRUE.equals(lockInfo.get("result"))) {
				String userName = (String) lockInfo.get("username");
				// The locker's username fills %1$s; a null username is printed as "null" by
				// String.format.
				return String.format(ResManager.loadKDString("该页面已被【%1$s】锁定，无法编辑。", "MetadataUtil_7",
						"bos-designer-ai"), userName);
			}
		}

		// 8. ISV归属检查
		if (meta != null) {
			String metadataIsv = meta.getIsv();
			// For the "kingdee" developer, compared ignoring case, a blank owner becomes the
			// current developer and passes; for others a blank owner passes the next test anyway.
			if ("kingdee".equalsIgnoreCase(currentIsv) && StringUtils.isBlank(metadataIsv)) {
				metadataIsv = currentIsv;
			}
			// Any non-blank owner that differs from the current developer is refused here, with a
			// message pointing to extension.
			if (StringUtils.isNotBlank(metadataIsv) && !StringUtils.equals(currentIsv, metadataIsv)) {
				return ResManager.loadKDString("表单不属于当前开发商，请扩展后再进行编辑。", "MetadataUtil_8",
						"bos-designer-ai");
			}
		}

		// 9. 是否轻扩展表单
		if (!isProductEnvIgnoreKingDeeIsv() && isLightExt(formId)) {
			return ResManager.loadKDString("轻扩展表单仅支持在生产环境编辑。", "MetadataUtil_9", "bos-designer-ai");
		}

		return null;
	}

	/**
	 * 检查是否可以新增表单
	 *
	 * @param bizAppId 应用ID，可为null（跳过应用级别检查）
	 * @return 错误信息，null 表示可以新增
	 */
	public static String checkCanAddForm(String bizAppId) {
		// 1. 灰度环境
		if (isGrayGroup()) {
			// The first four steps mirror checkEditable; app ownership is then checked before the
			// user permission steps.
			return ResManager.loadKDString("灰度功能不允许编辑元数据。", "MetadataUtil_1", "bos-designer-ai");
		}

		// 2. 生产环境
		if (isProductEnv()) {
			return ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据。", "MetadataUtil_2", "bos-designer-ai");
		}

		// 3. 升级中
		if (isDeploying()) {
			return ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。", "MetadataUtil_3", "bos-designer-ai");
		}

		// 4. 开发商是否注册
		String currentIsv = getCurrentIsv();
		if (StringUtils.isBlank(currentIsv)) {
			return ResManager.loadKDString("当前数据中心未注册开发商，请使用超级管理员账号登录并注册开发商。", "MetadataUtil_4",
					"bos-designer-ai");
		}

		// 5. 应用资源权限
		if (StringUtils.isNotBlank(bizAppId) && !AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
			// A blank bizAppId skips this step and step 7, so only the environment, registration
			// and user-level permissions apply.
			return ResManager.loadKDString("当前开发商没有该应用的资源权限，不允许新增表单。", "MetadataUtil_10", "bos-designer-ai");
		}

		// 6. 开发平台查看权限
		if (!checkDevportalViewPermission()) {
			// Developer portal view permission is required even when no app is given.
			return ResManager.loadKDString("当前用户没有开发平台权限，请联系管理员。", "MetadataUtil_11", "bos-designer-ai");
		}

		// 7. 应用开发权限
		if (StringUtils.isNotBlank(bizAppId) && !DevVerifyServiceHelper.verifyPermission("addnewpage", bizAppId)) {
			// Passes "addnewpage" as the first argument to the helper that verifyPermission calls
			// with null.
			return ResManager.loadKDString("无权限：当前用户没有该应用的开发权限，请联系管理员。", "MetadataUtil_6",
					"bos-designer-ai");
		}

		// 8. 拥有新增的权限
		if (!checkPageNewPermission()) {
			// Page-create permission is checked last, after all app-level steps.
			return ResManager.loadKDString("没有权限：当前用户没有创建页面的权限，请添加权限后再试。", "MetadataUtil_12", "bos-designer-ai");
		}

		return null;
	}

	/**
	 * 检查开发平台查看权限
	 *
	 * @return true 表示有权限
	 */
	public static boolean checkDevportalViewPermission() {
		// Forwards the view item to the portal permission helper; only checkCanAddForm uses it.
		return DevportalPermissionUtils.isDevportalViewPermission(PERM_ITEM_VIEW);
	}

	/**
	 * 检查页面新增权限
	 *
	 * @return true 表示有权限
	 */
	public static boolean checkPageNewPermission() {
		return AppUtils.checkPagePermission("bos_devportal_bizpagelist", PERM_ITEM_NEW);
	}

	/**
	 * 检查元数据是否可读取
	 * <p>仅检查开发商注册和表单归属，不检查编辑权限</p>
	 *
	 * @param formId     表单ID
	 * @param formNumber 表单编号
	 * @return 错误信息，null 表示可读取
	 */
	public static String checkReadable(String formId, String formNumber, FormMetadata preReadMetadata) {
		String currentIsv = getCurrentIsv();
		if (StringUtils.isBlank(currentIsv)) {
			// Reading needs only registration and ownership; this message differs from the edit
			// checks and omits the advice to register.
			return ResManager.loadKDString("当前数据中心未注册开发商。", "MetadataUtil_20", "bos-designer-ai");
		}

		FormMetadata meta = preReadMetadata != null ? preReadMetadata : readFormMetadata(formId);
		if (meta != null) {
			String metadataIsv = meta.getIsv();
			// No blank-owner adjustment is made here, yet a blank owner still passes because the
			// test needs a non-blank owner.
			if (StringUtils.isNotBlank(metadataIsv) && !StringUtils.equals(currentIsv, metadataIsv)) {
				return ResManager.loadKDString("表单不属于当前开发商，不允许读取。", "MetadataUtil_21", "bos-designer-ai");
			}
		}

		return null;
	}

	public static String checkReadable(String formNumber) {
		if (StringUtils.isBlank(formNumber)) {
			// A blank number allows reading without any lookup or registration check.
			return null;
		}
		// The looked-up id goes to the three-argument overload with no pre-read metadata, so that
		// overload reads the form itself.
		String formId = MetadataUtil.getFormIdByNumber(formNumber);
		return checkReadable(formId, formNumber, null);
	}

	// ==================== 保存与日志 ====================

	/**
	 * 保存表单元数据并写入日志
	 *
	 * @param formNumber   表单编号
	 * @param formMetadata 表单元数据
	 * @return 保存结果
	 */
	public static Map<String, Object> saveAndLog(String formNumber, FormMetadata formMetadata) {
		// Saves the form alone; the entity argument is null.
		return saveAndLog(formNumber, formMetadata, null);
	}

	/**
	 * 保存元数据（表单+实体）并写入日志
	 *
	 * @param formNumber     表单编号
	 * @param formMetadata   表单元数据
	 * @param entityMetadata 实体元数据（可为null）
	 * @return 保存结果
	 */
	public static Map<String, Object> saveAndLog(String formNumber, FormMetadata formMetadata, EntityMetadata entityMetadata) {
		Map<String, Object> saveResult;
		try {
			// The model type comes from the form; a null formMetadata throws inside the try and
			// comes back as a failed result map.
			MetadataWriter writer = createMetadataWriter(formMetadata.getModelType());
			if (entityMetadata != null) {
				// Form and entity go to the writer in one array, form first.
				saveResult = writer.save(new AbstractMetadata[] { formMetadata, entityMetadata });
			} else {
				saveResult = writer.save(new AbstractMetadata[] { formMetadata });
			}
		} catch (Exception e) {
			logger.warn("Failed to save metadata, formNumber={}", formNumber, e);
			// The failure map uses the success and message keys that callers also read from a
			// writer result; message may be null when the exception has none.
			Map<String, Object> errorResult = new HashMap<>(2);
			errorResult.put("success", Boolean.FALSE);
			errorResult.put("message", e.getMessage());
			return errorResult;
		}

		// 记录元数据日志
		if (Boolean.TRUE.equals(saveResult.get("success"))) {
			String formId = formMetadata.getId();
			// A blank form id skips the log but still returns the success result.
			if (StringUtils.isNotBlank(formId)) {
				writeMetaLog(formId, formNumber, MetaLogType.FormDesign);
			}
		}

		return saveResult;
	}

	/**
	 * 写入表单元数据日志
	 *
	 * @param formId     表单ID
	 * @param formNumber 表单编号
	 * @param logType    日志类型
	 */
	public static void writeMetaLog(String formId, String formNumber, MetaLogType logType) {
		try {
			// Each log entry gets a fresh global long id from DB before the service call.
			long fid = DB.genGlobalLongId();
			MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
			logService.addMetaLog(formId, formNumber, logType.getValue(), fid, MetaType.Form.getValue());
		} catch (Exception e) {
			// The failure is only logged as a warning, so saveAndLog's result stays as the writer
			// returned it.
			logger.warn("Failed to write metadata log, formId={}, formNumber={}", formId, formNumber, e);
		}
	}

	/**
	 * 写入应用元数据日志
	 *
	 * @param appId   应用ID
	 * @param logType 日志类型
	 */
	public static void writeAppMetaLog(String appId, MetaLogType logType) {
		try {
			long logId = DB.genGlobalLongId();
			MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
			// Same pattern as writeMetaLog, but recorded with the App meta type and no form
			// number.
			logService.addAppMetaLog(appId, logType.getValue(), logId, MetaType.App.getValue());
		} catch (Exception e) {
			logger.warn("Failed to write app metadata log, appId={}", appId, e);
		}
	}

	/**
	 * 写入 AI 操作日志
	 *
	 * @param opName        操作名称
	 * @param opDescription 操作描述
	 */
	public static void writeAiOpLog(String opName, String opDescription) {
		try {
			// The fixed prefix is joined to the description with no separator; for example, "add
			// field" becomes "Lingee-Buildadd field".
			String aiDesc = "Lingee-Build" + opDescription;
			// Always recorded against bos_formmeta with operation key save, whatever the action
			// was; only opName and the description vary.
			AppUtils.addOpLog("bos_formmeta", "save", "bos_formmeta", "1", opName, aiDesc);
		} catch (Exception e) {
			logger.warn("Failed to write AI op log, opName={}", opName, e);
		}
	}

	/**
	 * 写入操作日志
	 *
	 * @param entityKey     实体编码
	 * @param opKey         操作编码
	 * @param opName        操作名称
	 * @param opDescription 操作说明
	 */
	public static void writeOpLog(String entityKey, String opKey, String opName, String opDescription) {
		try {
			// entityKey is passed both as the entity and as the third argument, with the same
			// fixed "1" that writeAiOpLog uses.
			AppUtils.addOpLog(entityKey, opKey, entityKey, "1", opName, opDescription);
		} catch (Exception e) {
			logger.warn("Failed to write op log, entityKey={}, opName={}", entityKey, opName, e);
		}
	}
}
