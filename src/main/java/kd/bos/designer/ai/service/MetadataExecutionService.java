/*
 * Turns a requirement artifact into saved form metadata, one form per root entity. The projectId
 * overload loads the artifact JSON through AiProjectDAO and deserializes it. The artifact overload
 * validates ids and base-data rules, drops pending items, attaches entry entities to their parents
 * and calls createMetadata for each root inside its own try, so one failing root does not stop the
 * others. createMetadata checks both design tables for the form key, gets a skeleton from
 * BillScaffoldService, edits the in-memory EntityMetadata and FormMetadata item lists (header
 * fields, entries, sub-entries, card controls, toolbar buttons, quantity-unit binding), rebuilds
 * indexes and saves both with one MetadataWriter.save, deleting the skeleton when the save fails.
 * Only after a successful save does it register the form with the app and apply field properties,
 * operations, rules and property settings by form key; nested LinkedHashMaps carry the results
 * back and executePlan sums them into counts.
 */
package kd.bos.designer.ai.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.NotSerializableException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.ai.copilot.engine.handler.EntityOperationHandler;
import kd.bos.designer.ai.dao.AiProjectDAO;
import kd.bos.designer.ai.model.dto.EntryToolbarDef;
import kd.bos.designer.ai.model.dto.RequirementArtifact;
import kd.bos.designer.ai.model.dto.RequirementEntity;
import kd.bos.designer.ai.model.dto.RequirementField;
import kd.bos.designer.ai.model.dto.RequirementOperation;
import kd.bos.designer.ai.model.dto.RequirementPropertySetting;
import kd.bos.designer.ai.model.dto.RequirementRule;
import kd.bos.designer.ai.model.dto.ToolbarButtonDef;
import kd.bos.designer.ai.model.enums.EntityType;
import kd.bos.designer.ai.model.enums.FieldDataType;
import kd.bos.designer.ai.model.enums.ItemStatus;
import kd.bos.designer.property.operation.MetaOperationService;
import kd.bos.designer.property.operation.OperationAddParam;
import kd.bos.designer.property.operation.OperationAddResult;
import kd.bos.designer.property.rule.BatchRuleResult;
import kd.bos.designer.property.rule.MetaRuleService;
import kd.bos.designer.property.rule.RuleAddParam;
import kd.bos.designer.property.rule.RuleResult;
import kd.bos.designer.property.setting.ComplexPropertyService;
import kd.bos.designer.property.setting.MetaPropertyService;
import kd.bos.designer.property.setting.PropertyResult;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.TreeEntryEntity;
import kd.bos.metadata.entity.TreeSubEntryEntity;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.businessfield.UnitField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.operation.EntryOpParameter;
import kd.bos.metadata.entity.operation.NewEntryParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.cardentry.CardEntryViewAp;
import kd.bos.metadata.form.cardentry.SubCardEntryAp;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.AdvConToolbarAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ToolbarAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.ComboListColumnAp;
import kd.bos.metadata.list.DateListColumnAp;
import kd.bos.metadata.list.DecimalListColumnAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.report.ReportListAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 元数据执行服务。
 *
 * <p>职责：接收 {@link RequirementArtifact}，将需求中的实体、字段映射为元数据对象并保存。</p>
 *
 * <p>使用方式：调用 {@link #executePlan(RequirementArtifact, String, String, String)} 批量保存所有根实体，
 * 单实体失败不影响其他实体。</p>
 */
public class MetadataExecutionService {

    /**
     * Shared java.util.logging logger for the whole service. Besides progress and warnings it
     * records per-step durations tagged "[Perf]", which createMetadata computes from
     * System.currentTimeMillis differences.
     */
    private static final Logger LOG =
            Logger.getLogger(MetadataExecutionService.class.getName());

    /**
     * Passed as the third argument to every ResManager.loadKDString call in this class, next to a
     * per-message key such as "MetadataExecutionService_0", so every user-facing text is resolved
     * through the same resource group.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /**
     * 基础资料模板 Number 集合，用于校验 templateNumber 为基础资料模板时 artifact 必须包含 BaseEntity。
     */
    private static final Set<String> BASE_DATA_TEMPLATES;

    // 静态初始化块：填充后包裹为不可变集合
    static {
        // Filled in a local HashSet and then wrapped unmodifiable. validateBasedataConstraints
        // only calls contains on it, and the backing HashSet accepts a null lookup, so a null
        // templateNumber simply counts as not a base-data template.
        Set<String> templates = new HashSet<>();
        templates.add("bos_basetpl");
        templates.add("bos_basetreetpl");
        templates.add("bos_baseorgtpl");
        templates.add("bos_basegrouptpl");
        templates.add("bos_basegrouporgtpl");
        templates.add("bos_basetreeorgtpl");
        BASE_DATA_TEMPLATES = Collections.unmodifiableSet(templates);
    }

    /** 标识符（字段Key/列名/实体Id）最大长度 */
    private static final int MAX_DB_IDENTIFIER = 36;
    /** 表名最大长度 */
    private static final int MAX_TABLE_NAME = 25;

    /**
     * Used only by the projectId overload of executePlan to load the stored artifact JSON; the
     * artifact overload never touches it.
     */
    private final AiProjectDAO projectDAO;
    /**
     * One mapper serves three jobs: deserializing the artifact JSON, parsing JSON-array action
     * strings in parseActionToList, and being handed to EntityOperationHandler when entry
     * containers are built. It is created with default settings in the constructor.
     */
    private final ObjectMapper objectMapper;

    /**
     * The DAO is stored as given; a null DAO only shows up later, when the projectId overload of
     * executePlan dereferences it.
     */
    public MetadataExecutionService(AiProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
        this.objectMapper = new ObjectMapper();
    }

    /**
     * 从项目 artifact_json 读取需求产物并执行建单。
     *
     * <p>从 {@link AiProjectDAO#getCurrentArtifactJson(long)} 读取 artifact_json，
     * 反序列化为 {@link RequirementArtifact} 后调用 {@link #executePlan(RequirementArtifact, String, String, String)}。</p>
     *
     * @param projectId {@code [必填]} 项目ID
     * @param bizAppId {@code [必填]} 业务应用ID，控制单据注册到哪个应用
     * @param bizUnitId {@code [必填]} 业务单元ID（开发平台）
     * @param templateNumber  {@code [选填]} 模板 Number (如 bos_basetpl = 基础资料模板)
     * @return 与 {@link #executePlan(RequirementArtifact, String, String, String)} 相同的结果结构
     * @throws Exception 当参数为空、artifact_json 不存在或反序列化失败时抛出
     */
    public Map<String, Object> executePlan(long projectId, String bizAppId, String bizUnitId, String templateNumber)
            throws Exception {
        // 参数校验（与 executePlan(artifact, ...) 保持一致）
        if (bizAppId == null || bizAppId.trim().isEmpty()) {
            // Blank checks run before the DAO read, so an empty or whitespace-only id fails
            // without a database round trip. trim() is used only for the test; the original
            // strings are forwarded unchanged.
            throw new IllegalArgumentException(ResManager.loadKDString("bizAppId 不能为空，请在执行前填写苍穹应用 ID", "MetadataExecutionService_0", BOS_DESIGNER_AI));
        }
        // Same rule for bizUnitId. The artifact overload repeats both checks because it is public
        // too and can be called directly.
        if (bizUnitId == null || bizUnitId.trim().isEmpty()) {
            throw new IllegalArgumentException(ResManager.loadKDString("bizUnitId 不能为空，请在执行前填写功能分组 ID", "MetadataExecutionService_1", BOS_DESIGNER_AI));
        }
        // 1. 从项目读取 artifact_json
        String artifactJson = projectDAO.getCurrentArtifactJson(projectId);
        // A missing artifact row is reported as a state problem rather than a bad argument. When
        // the JSON exists it is deserialized with the default mapper, and any parse error leaves
        // this method as the declared checked exception.
        if (artifactJson == null) {
            throw new IllegalStateException(
                    String.format(ResManager.loadKDString("未找到项目对应的需求产物，projectId=%1$s", "MetadataExecutionService_2", BOS_DESIGNER_AI), projectId));
        }
        // 2. 反序列化为 RequirementArtifact
        RequirementArtifact artifact = objectMapper.readValue(artifactJson, RequirementArtifact.class);
        // 3. 调用方法重载 执行建单
        return executePlan(artifact, bizAppId, bizUnitId, templateNumber);
    }

    /**
     * 将 artifact 中所有实体映射为元数据并依次保存。
     *
     * <p>实体之间相互独立，单个实体失败不影响其他实体继续保存。
     *
     * @param artifact      {@code [必填]} 需求产物
     * @param bizAppId      {@code [必填]} 业务应用ID，控制单据注册到哪个应用
     * @param bizUnitId     {@code [必填]} 业务单元ID（开发平台）
     * @param templateNumber  {@code [选填]} 模板 Number (如 bos_basetpl = 基础资料模板)
     * @return Map，含以下键：
     *         <ul>
     *           <li>{@code entityResults} →  List&lt;Map&gt;，成员字段：entityId / entityKey / displayName / success / message / formId / errors / warnings</li>
     *           <li>{@code totalCount}    → int，实体总数</li>
     *           <li>{@code successCount}  → int，成功数量</li>
     *           <li>{@code failedCount}   → int，失败数量</li>
     *           <li>{@code success}       → boolean，失败数为 0 时为 true</li>
     *         </ul>
     * @throws IllegalArgumentException bizAppId、bizUnitId 或 artifact 为空，或基础资料约束校验不通过时抛出
     * @throws Exception                其他错误
     */
    public Map<String, Object> executePlan(RequirementArtifact artifact,
                                           String bizAppId,
                                           String bizUnitId,
                                           String templateNumber) throws Exception {
        //参数校验 bizAppId, bizUnitId不能为空
        if (bizAppId == null || bizAppId.trim().isEmpty()) {
            // The ids are checked again because this overload is an entry point of its own. They
            // are trimmed only when passed to createMetadata, so padding around an otherwise valid
            // id is tolerated.
            throw new IllegalArgumentException(ResManager.loadKDString("bizAppId 不能为空", "MetadataExecutionService_3", BOS_DESIGNER_AI));
        }
        if (bizUnitId == null || bizUnitId.trim().isEmpty()) {
            throw new IllegalArgumentException(ResManager.loadKDString("bizUnitId 不能为空", "MetadataExecutionService_4", BOS_DESIGNER_AI));
        }
        // Checked after the ids, so with several bad inputs the caller always sees the bizAppId
        // message first.
        if (artifact == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("artifact 不能为空", "MetadataExecutionService_5", BOS_DESIGNER_AI));
        }
        // The entity list is read once and used both for validation and for grouping below.
        List<RequirementEntity> entities = artifact.getEntities();
        // Returning here skips validateBasedataConstraints entirely. An artifact with no entities
        // yields totalCount 0, successCount 0, failedCount 0 and success true, even when
        // templateNumber names a base-data template.
        if (entities == null || entities.isEmpty()) {
            // 无实体时返回与正常路径一致的结果结构
            return buildOverallResult(Collections.emptyList());
        }

        // 提前校验 BaseEntity 唯一性约束与基础资料模板约束（Fail-fast，避免已创建的表单变成孤儿数据）
        validateBasedataConstraints(entities, templateNumber);

        // 三个集合：entityId → RequirementEntity、父实体 → 直属子分录列表、根实体列表
        Map<String, RequirementEntity> entityById = new LinkedHashMap<>(entities.size());
        // LinkedHashMap keeps artifact order, so entries and sub-entries are later created in the
        // order the requirement lists them.
        Map<String, List<RequirementEntity>> directChildrenMap = new LinkedHashMap<>();
        // Roots are all kept entities that are not attached as entries of another kept entity;
        // each root becomes one form.
        List<RequirementEntity> rootEntities = new ArrayList<>();
        // 跳过 status=pending 的实体（待确认，仅展示，不提交）
        for (RequirementEntity entity : entities) {
            // Pending entities are dropped before grouping, so an entry whose parent is pending
            // finds no valid parent below and is promoted to a root of its own.
            if (entity.getStatus() == ItemStatus.PENDING) {
                continue;
            }
            // Duplicate ids overwrite: the later entity object replaces the earlier one, while the
            // LinkedHashMap keeps the position of the first insertion.
            entityById.put(entity.getId(), entity);
        }

        // 将分录类实体按 parentEntityId 分配给直属父实体
        for (RequirementEntity entity : entityById.values()) {
            // parentEntityId refers to another requirement entity's id, not to a metadata id, and
            // is resolved only against entities kept in entityById.
            String parentId = entity.getParentEntityId();
            boolean isEntry = isEntryType(entity.getType());
            boolean hasValidParent = parentId != null && !parentId.isEmpty()
                    && entityById.containsKey(parentId);

            // Example: an EntryEntity with parentEntityId "e1" attaches to e1 only when e1 exists
            // and is not pending; a SubEntryEntity attaches to its entry in the same way.
            // Non-entry types are always roots, even if they carry a parentEntityId.
            if (isEntry && hasValidParent) {
                // 分录类型且有有效父实体：仅追加到直属父实体（一级关系）
                if (!directChildrenMap.containsKey(parentId)) {
                    // Lists are created lazily, so only parents with at least one child get a key;
                    // the containsKey checks below rely on that.
                    directChildrenMap.put(parentId, new ArrayList<RequirementEntity>());
                }
                // Children are appended in artifact order under their direct parent only; depth is
                // resolved later per root.
                directChildrenMap.get(parentId).add(entity);
            } else {
                // 非分录类型，或 parentEntityId 为空/无效：视为根实体单独建单
                rootEntities.add(entity);
            }
        }

        // ===== 遍历根实体逐一建单 =====
        List<Map<String, Object>> results = new ArrayList<>(rootEntities.size());
        // Each iteration is isolated by the try below; a thrown exception marks only this root as
        // failed.
        for (RequirementEntity root : rootEntities) {
            // 该根实体的直属分录；若无分录则为空列表
            List<RequirementEntity> entryChildren = directChildrenMap.containsKey(root.getId())
                    ? directChildrenMap.get(root.getId()) : Collections.<RequirementEntity>emptyList();
            // 预构建子分录映射 subEntryMap，使 createMetadata 内可按 entryReq.getId() 直接查找
            Map<String, List<RequirementEntity>> subEntryMap = new LinkedHashMap<>();
            // Only the direct children of this root's entries are copied, keyed by the entry's
            // requirement id. Example: root R with entries E1, E2 and E1 → [S1] gives subEntryMap
            // {E1: [S1]}; children of S1 are not included.
            for (RequirementEntity entry : entryChildren) {
                if (directChildrenMap.containsKey(entry.getId())) {
                    subEntryMap.put(entry.getId(), directChildrenMap.get(entry.getId()));
                }
            }
            // 实体级结果项
            Map<String, Object> entityResult = new LinkedHashMap<>();
            // Identity keys are written before the try, so a root whose creation throws still
            // reports its entityId, entityKey and displayName.
            entityResult.put("entityId", root.getId());
            entityResult.put("entityKey", root.getEntityKey());
            entityResult.put("displayName", root.getDisplayName());

            try {
                // Ids are trimmed here, while templateNumber is passed as received; createMetadata
                // treats a blank template as "pick a default".
                Map<String, Object> saveResult = createMetadata(root, entryChildren, subEntryMap, bizAppId.trim(), bizUnitId.trim(), templateNumber, artifact);

                // Anything but Boolean.TRUE counts as failure, including the skipped result for an
                // existing form key, so rerunning the same artifact reports those roots as failed.
                boolean success = Boolean.TRUE.equals(saveResult.get("success"));
                entityResult.put("success", success);
                // 优先使用 saveResult 中的 message，否则按成功/失败给出默认文本
                Object message = saveResult.containsKey("message")
                        ? saveResult.get("message")
                        : (success ? ResManager.loadKDString("创建成功", "MetadataExecutionService_10", BOS_DESIGNER_AI)
                                : ResManager.loadKDString("创建失败", "MetadataExecutionService_11", BOS_DESIGNER_AI));
                // The save result's own message wins even when its value is null; the localized
                // defaults are used only when the key is absent.
                entityResult.put("message", message);

                // createMetadata stores the id under "formid" and it is renamed to "formId" here.
                // It is present even when the save failed and the skeleton was deleted.
                if (saveResult.containsKey("formid")) {
                    entityResult.put("formId", saveResult.get("formid"));
                }
                // "errors" is passed through untouched, and only when the save result map contains
                // that key.
                if (saveResult.containsKey("errors")) {
                    entityResult.put("errors", saveResult.get("errors"));
                }

                // 后续阶段（操作/规则/属性设置）部分失败时，汇总为 warnings 返回
                List<String> warnings = new ArrayList<>();
                // Each post-save phase result is copied into the entity result, and a phase with
                // failed > 0 adds one warning line. fieldPropertiesResult is not among the
                // forwarded keys.
                forwardPhaseResult(entityResult, warnings, saveResult, "operationsResult",
                        ResManager.loadKDString("操作", "MetadataExecutionService_12", BOS_DESIGNER_AI));
                forwardPhaseResult(entityResult, warnings, saveResult, "rulesResult",
                        ResManager.loadKDString("规则", "MetadataExecutionService_13", BOS_DESIGNER_AI));
                forwardPhaseResult(entityResult, warnings, saveResult, "propertySettingsResult",
                        ResManager.loadKDString("属性设置", "MetadataExecutionService_14", BOS_DESIGNER_AI));
                // The key is added only when non-empty, so a fully successful root has no
                // "warnings" entry at all.
                if (!warnings.isEmpty()) {
                    entityResult.put("warnings", warnings);
                }
            } catch (Exception ex) {
                // 单个实体建单失败不中断其他根实体
                LOG.log(Level.SEVERE, String.format(ResManager.loadKDString("[MetadataExecution] 实体创建失败: %1$s", "MetadataExecutionService_23", BOS_DESIGNER_AI), root.getEntityKey()), ex);
                // The exception was logged with its stack trace just above and is reduced to a
                // message here; roots that failed by exception report no formId.
                entityResult.put("success", false);
                // Exceptions with a null message, such as a bare NullPointerException, fall back
                // to the simple class name so the message is never null.
                entityResult.put("message", ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName());
            }
            // 无论成功失败都追加，结构一致
            results.add(entityResult);
        }
        // Totals are derived from the per-root "success" flags by buildOverallResult.
        return buildOverallResult(results);
    }

    // ==================== 核心方法：单实体建单 ====================

    /**
     * 为单个根实体创建完整元数据（含一次保存）。
     *
     * <p>流程：
     * <ol>
     *   <li>查重检查：表单Key已存在时直接跳过</li>
     *   <li>调用 {@link BillScaffoldService#createScaffold} 构建内存骨架</li>
     *   <li>添加根实体字段</li>
     *   <li>添加分录实体及其字段，复用模板默认分录（如有）</li>
     *   <li>追加子分录及其字段</li>
     *   <li>追加工具栏按钮，绑定数量字段与单位字段</li>
     *   <li>重建索引并绑定元数据</li>
     *   <li>{@link MetadataWriter} 一次保存表单与实体元数据，失败时清理骨架</li>
     *   <li>注册到应用，追加字段扩展属性、操作、规则、属性设置</li>
     * </ol>
     *
     * @param root                 根实体
     * @param entryChildren        直属分录列表，为空则表示无分录
     * @param subEntryMap          子分录映射 Map&lt;父分录Id, 子分录List&gt;
     * @param bizAppId             应用ID（用于注册表单到应用）
     * @param bizUnitId            业务单元ID（用于注册表单到应用）
     * @param templateNumber  {@code [选填]} 模板 Number (如 bos_basetpl = 基础资料模板)
     * @param artifact             原始产物（提供工具栏、操作、规则、属性设置）
     * @return Map 含字段：
     *         <ul>
     *           <li>{@code success}    → Boolean，true=建单成功，false=建单失败</li>
     *           <li>{@code message}    → 建单结果说明</li>
     *           <li>{@code formid}     → String，表单 ID（未跳过时）</li>
     *           <li>{@code skipped}    → Boolean（表单已存在跳过时），此时 success = false</li>
     *           <li>{@code fieldPropertiesResult / operationsResult / rulesResult / propertySettingsResult} → 后续阶段结果</li>
     *         </ul>
     */
    private Map<String, Object> createMetadata(RequirementEntity root,
                                                List<RequirementEntity> entryChildren,
                                                Map<String, List<RequirementEntity>> subEntryMap,
                                                String bizAppId,
                                                String bizUnitId,
                                                String templateNumber,
                                                RequirementArtifact artifact) throws Exception {

        // _perfStart measures the whole method; _perfLap is moved forward after each step so every
        // "[Perf]" line logs only that step's duration.
        long _perfStart = System.currentTimeMillis();
        // 每段计时的起点（每段完成后更新，下一段从当前点继续）
        long _perfLap = _perfStart;

        // ===== 步骤 0：构建基础信息 =====
        String modelType;
        // Parameter entities get their model type from paraType; every other type goes through
        // resolveModelType, which falls back to "BillFormModel".
        if (root.getType() == EntityType.ParameterEntity) {
            modelType = resolveModelTypeForParameter(root);
        } else {
            modelType = resolveModelType(root.getType());
        }
        // 表单Key（取实体 Key，最长 36 字符）
        String formKey = truncateId(root.getEntityKey());
        // The display name falls back to the entity key when null or empty; the key itself was cut
        // to 36 characters to serve as form key.
        String formName = safe(root.getDisplayName(), root.getEntityKey());

        // ===== 步骤 0.5：查重检查（幂等保护）=====
        // 元数据表中已存在该 formKey 时跳过建单
        if (formKeyExists(formKey)) {
            // Idempotency guard: nothing is built or written when either design table already has
            // this number.
            LOG.warning("[MetadataExecution] 表单已存在，跳过创建: " + formKey);
            // The skipped result has success false, skipped true and no "formid", so the caller
            // reports a failure without a form id, and no cleanup touches the existing form.
            Map<String, Object> skipped = new LinkedHashMap<>();
            skipped.put("success", Boolean.FALSE);
            skipped.put("message", String.format(ResManager.loadKDString("表单已存在，跳过创建: %1$s（如需重建请先在元数据管理中删除该表单）", "MetadataExecutionService_8", BOS_DESIGNER_AI), formKey));
            skipped.put("skipped", Boolean.TRUE);
            return skipped;
        }

        // ===== 模板兜底选择 =====
        // 未显式指定 templateNumber 时，根据 modelType 自动应用默认模板
        if (templateNumber == null || templateNumber.trim().isEmpty()) {
            // Only BaseFormModel gets a default ("bos_basetpl"). Reassigning the parameter affects
            // this root only, and the base-data template check in executePlan already ran against
            // the original value.
            String defaultTpl = resolveDefaultTemplate(modelType);
            if (defaultTpl != null) {
                templateNumber = defaultTpl;
                LOG.info("[MetadataExecution] 自动兜底模板: " + defaultTpl
                        + " (formKey=" + formKey + ")");
            }
        }
        // The first lap covers model-type resolution, the duplicate query and the template
        // fallback.
        _perfLap = System.currentTimeMillis();
        LOG.info("[Perf] 步骤0-重复检查: " + (_perfLap - _perfStart) + "ms, formKey=" + formKey);

        // ===== 步骤 1: 构建骨架 =====
        String mainEntityTableName = resolveTableNameForRoot(root);
        // The root table name was resolved just above, so a missing tableName throws before
        // anything is scaffolded. From here on a failed save makes cleanupPhase1 delete the form
        // with this formId.
        BillScaffoldService.ScaffoldResult scaffold =
                BillScaffoldService.createScaffold(formKey, formName, bizAppId, templateNumber, modelType,bizUnitId);
        String formId = scaffold.formId;
        // The scaffold reports its own unit id, which may differ from the argument; app
        // registration later uses this resolved value.
        String resolvedUnitId = scaffold.bizUnitId;
        EntityMetadata entityMeta = scaffold.entityMeta;
        FormMetadata formMeta = scaffold.formMeta;
        // 启用全局扩展限制
        formMeta.setEnableGlobalExtLimits(true);
        entityMeta.setEnableGlobalExtLimits(true);

        long _perfAfterScaffold = System.currentTimeMillis();
        LOG.info("[Perf] 步骤1-骨架创建(createScaffold): " + (_perfAfterScaffold - _perfLap) + "ms, formId=" + formId);
        _perfLap = _perfAfterScaffold;
        LOG.info("[MetadataExecution] 骨架已在内存中创建: formId=" + formId + ", template=" + templateNumber);

        // ===== 步骤 1.5：Phase1 内部去重（防止重复字段键）=====
        // 按 key 去重：同一 key 第一次出现的保留，之后重复的删除
        List<?> items = entityMeta.getItems();
        // Keeps the first item for each key and removes later ones. Example: template keys
        // [billno, name, name] → the second name is removed and removedCount is 1. Items with a
        // null key are never removed.
        Set<String> seenKeys = new LinkedHashSet<>();
        int removedCount = 0;
        // An explicit Iterator lets items be removed while iterating without a
        // ConcurrentModificationException.
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof EntityItem) {
                String k = ((EntityItem) item).getKey();
                // add 返回 false 表示已出现过 → 删除
                if (k != null && !seenKeys.add(k)) {
                    it.remove();
                    removedCount++;
                }
            }
        }
        if (removedCount > 0) {
            LOG.info("[MetadataExecution] Phase1 dedup done: removed " + removedCount + " duplicate field(s)"
                    + ", formKey=" + formKey);
        }

        // 提取 rootEntityId，分录需要设置 parentId = rootEntityId
        String rootEntityId = extractRootEntityId(entityMeta);
        {
            // Only position 0 is checked here, unlike extractRootEntityId which scans all items;
            // if the first item is not a MainEntity, the requirement table name is not applied.
            Object rootItem = entityMeta.getItems().get(0);
            if (rootItem instanceof MainEntity) {
                MainEntity me = (MainEntity) rootItem;
                // The root table name from the requirement replaces whatever the template
                // supplied.
                me.setTableName(mainEntityTableName);
                LOG.info("[MetadataExecution] 主实体表名: " + mainEntityTableName);
            }
        }

        // 主实体字段挂载的父级：表头字段面板ID
        String headerPanelId = findHeaderPanelId(formMeta, formId);
        // 分录控件挂载的父级：模板中已有 EntryAp 的容器ID
        String entryContainerId = findEntryContainerId(formMeta, formId);

        // 报表模型：字段 FieldAp 挂到模板预置的 ReportListAp 下
        boolean isReportModel = "ReportFormModel".equals(modelType);
        // Looked up only for report models; a null id for a report model makes the field loop fall
        // back to header-panel placement with list columns.
        String reportListApId = isReportModel ? findReportListApId(formMeta) : null;
        // The missing list control is only logged; creation goes on.
        if (isReportModel && reportListApId == null) {
            LOG.warning("[MetadataExecution] 报表骨架未预置 ReportListAp，字段将无法挂到列表控件下，formKey="
                    + formKey);
        }

        // 查找模板预置的默认分录，复用为第一个分录，避免创建重复分录
        EntryEntity templateEntry = findTemplateEntryEntity(entityMeta, rootEntityId);

        // ===== 步骤 1.6：收集已有字段key集合（用于后续跳过重复字段）=====
        Set<String> existingEntityKeys = new HashSet<>();
        // Snapshot of template keys taken after dedup and before requirement fields are added. It
        // is not updated inside the loop below, so it filters only keys the template already
        // provides, such as a preset name field.
        for (Object item : entityMeta.getItems()) {
            if (item instanceof EntityItem) {
                String k = ((EntityItem) item).getKey();
                if (k != null) existingEntityKeys.add(k);
            }
        }
        // 基础资料模板提示：name 字段由模板预置，添加字段时按 key 跳过
        boolean isBasedataTemplate = "bos_basetpl".equals(templateNumber) || "BaseFormModel".equals(modelType);
        // isBasedataTemplate drives only this log line; the actual skipping is done by the
        // existingEntityKeys check.
        if (isBasedataTemplate && existingEntityKeys.contains("name")) {
            LOG.info("[MetadataExecution] 基础资料模板已预置 name 字段，将在后续处理中跳过重复添加");
        }
        // This lap covers the dedup pass, the control lookups and the key snapshot.
        long _perfAfterDedup = System.currentTimeMillis();
        LOG.info("[Perf] 步骤1.5-Phase1去重+准备: " + (_perfAfterDedup - _perfLap) + "ms");
        _perfLap = _perfAfterDedup;
        // 第一个分录的位置，主实体字段插入其前（无分录时插到末尾）
        int firstEntryPos = entityMeta.getItems().size();
        // Finds the first EntryEntity so header fields land before entries. Example: items
        // [MainEntity, billno, EntryEntity, qty] → firstEntryPos 2; two new root fields go to
        // indexes 2 and 3 and the entry moves to 4. With no entry, fields are appended at the end.
        for (int i = 0; i < entityMeta.getItems().size(); i++) {
            if (entityMeta.getItems().get(i) instanceof EntryEntity) {
                firstEntryPos = i;
                break;
            }
        }
        // ===== 步骤 2: 添加主实体字段 =====
        int insertIdx = firstEntryPos;
        // 记录首个 OrgField，供 MainEntity.setMainOrg 设置主业务组织字段
        String firstOrgFieldId = null;
        // safeFields returns the root's non-pending fields in requirement order.
        for (RequirementField rf : safeFields(root)) {
            // Fields get the root entity id as parent. createField returns null for an empty key
            // and throws for a missing columnName, which aborts this whole root.
            Field<?> f = createField(rf, rootEntityId);
            // 校验字段不重复添加
            if (f == null || existingEntityKeys.contains(f.getKey())) {
                continue;
            }
            // insertIdx advances with each insert, keeping requirement order among the new header
            // fields.
            entityMeta.getItems().add(insertIdx, f);
            insertIdx++;
            // Report layouts get entry-style controls under the ReportListAp and no list columns;
            // the OrgField tracking below is skipped for them.
            if (isReportModel && reportListApId != null) {
                // 报表：FieldAp 挂到 ReportListAp 下，不追加列表列
                addFieldAp(formMeta, f, reportListApId, true);
                // continue skips the header control, list column and OrgField tracking for report
                // fields.
                continue;
            }
            // 表头 FieldAp
            addFieldAp(formMeta, f, headerPanelId, false);
            // 同步追加列表列
            addFieldToListMeta(formMeta, f);
            // Only the first OrgField in requirement order is remembered for mainOrg; later ones
            // stay ordinary fields.
            if (firstOrgFieldId == null && f instanceof OrgField) {
                firstOrgFieldId = f.getId();
            }
        }
        // 为 mainOrg 设置首个 OrgField
        if (firstOrgFieldId != null && !entityMeta.getItems().isEmpty()) {
            // mainOrg is set only when item 0 is the MainEntity, as with the table name above.
            Object firstItem = entityMeta.getItems().get(0);
            if (firstItem instanceof MainEntity) {
                MainEntity rootMain = (MainEntity) firstItem;
                // getMethod throws NoSuchMethodException when the runtime MainEntity lacks these
                // accessors; that case is ignored, any other reflective failure is logged, and
                // creation continues either way.
                try {
                    // 反射调用，兼容不提供该方法的运行时
                    Method setMainOrg = rootMain.getClass().getMethod("setMainOrg", String.class);
                    // The getter is resolved together with the setter so an existing value can be
                    // read first.
                    Method getMainOrg = rootMain.getClass().getMethod("getMainOrg");
                    Object existing = getMainOrg.invoke(rootMain);
                    // 已有值时保留
                    if (existing == null || existing.toString().trim().isEmpty()) {
                        // A non-blank mainOrg from the template is kept; only a null or blank
                        // value is replaced with the first OrgField's id.
                        setMainOrg.invoke(rootMain, firstOrgFieldId);
                    }
                } catch (NoSuchMethodException e) {
                    // 运行时不存在此方法时跳过
                } catch (Exception e) {
                    // 设置失败不影响主流程
                    LOG.warning("[MetadataExecution] 设置 MainOrg 失败: " + e.getMessage());
                }
            }
        }

        // ===== 步骤 3: 分录过滤 =====
        // 不支持分录的模型类型忽略全部分录
        if (!entryChildren.isEmpty() && !supportsEntry(modelType)) {
            // Model types outside supportsEntry, for example "ReportFormModel" or
            // "QueryListModel", cannot hold entries, so all entries are dropped with a warning
            // rather than failing the root.
            LOG.warning("[MetadataExecution] modelType=" + modelType
                    + String.format(ResManager.loadKDString("不支持分录，忽略 %1$s 个分录实体", "MetadataExecutionService_61", BOS_DESIGNER_AI), entryChildren.size()));
            // Reassigning the local list also makes the later qty/unit binding and the
            // field-property phase see no entries.
            entryChildren = Collections.emptyList();
        }

        // ===== 步骤 4: 构建分录实体 =====
        // 若模板中有默认分录（templateEntry != null）：第一个非树形分录复用它，只追加字段
        // 其余分录：创建 EntryEntity + AdvCon 容器链 + EntryAp（或卡片分录控件）

        // 分录工具栏按钮定义（按 entryKey 索引）
        Map<String, EntryToolbarDef> entryToolbarMap = (artifact != null) ? artifact.getEntryToolbar() : null;

        // Cleared on the first pass whichever branch runs, so only the very first entry can reuse
        // the template entry; if that entry is a tree entry, the template entry stays as it is and
        // every entry is created new.
        boolean firstEntry = true;
        int entrySeq = 0;
        // 遍历每个分录实体
        for (RequirementEntity entryReq : entryChildren) {
            entrySeq++;
            // The entry key is used unchanged as the metadata key, while the table name below is
            // mandatory and cut to 25 characters.
            String entryKey = entryReq.getEntityKey();
            // Table names are never derived; the requirement must carry one for every entry.
            String rawEntryTable = entryReq.getTableName();
            // A blank entry tableName throws IllegalArgumentException; nothing has been saved yet,
            // so the in-memory work for this root is simply abandoned.
            if (rawEntryTable == null || rawEntryTable.trim().isEmpty()) {
                throw new IllegalArgumentException(String.format(ResManager.loadKDString("[MetadataExecution] 分录实体 [%1$s] 缺少 tableName，artifact 中必须显式指定（规则：tk_{formKey}_e）", "MetadataExecutionService_15", BOS_DESIGNER_AI), entryReq.getEntityKey()));
            }
            // Trimmed before truncation, so padding does not count toward the 25-character limit.
            String entryTableName = truncateTableName(rawEntryTable.trim());
            // 分录显示名称
            String entryName = entryReq.getDisplayName();
            // Tree entries never reuse the template entry and get a TreeEntryEntity below.
            boolean isTreeEntry = (entryReq.getType() == EntityType.TreeEntryEntity);
            // 是否有自定义工具栏
            boolean hasCustomToolbar = entryToolbarMap != null && entryToolbarMap.containsKey(entryReq.getEntityKey());

            // 第一个分录：非树形时复用模板默认分录；树形分录直接新建
            if (firstEntry && templateEntry != null && !isTreeEntry) {
                // Reuse path: the template's EntryEntity is renamed in place and keeps its id, so
                // template controls bound to that id still match.
                firstEntry = false;
                // The existing id is kept for binding fields, controls, toolbar operations and
                // sub-entries of this entry.
                String existingEntryId = templateEntry.getId();
                // Name, key and table name come from the requirement and replace the template
                // values.
                templateEntry.setName(ls(entryName));
                templateEntry.setKey(entryKey);
                // The truncated requirement table name replaces the template's.
                templateEntry.setTableName(entryTableName);
                // 字段挂载的 EntryAp ID（默认取分录实体 ID）
                String entryApId = existingEntryId;
                // 子分录挂载的容器 ID
                String firstEntryChildPanelId = entryContainerId;
                // 查找绑定该分录的 EntryAp
                for (Object formItem : formMeta.getItems()) {
                    // Only EntryAp controls bound to the reused entry id matter; the first match
                    // sets the field parent and the sub-entry container.
                    if (!(formItem instanceof EntryAp)) {
                        continue;
                    }
                    EntryAp ap = (EntryAp) formItem;
                    // Binding is by entry id, since the template control's key still holds the
                    // template value at this point.
                    if (!existingEntryId.equals(ap.getEntryId())) {
                        continue;
                    }
                    // Fields attach to the EntryAp's own id, which may differ from the entity id;
                    // if no EntryAp matches, the entity id is used instead.
                    entryApId = ap.getId();
                    // A null parent keeps the container found by findEntryContainerId.
                    if (ap.getParentId() != null) {
                        // Sub-entries of this entry are placed in the same container as the
                        // template EntryAp.
                        firstEntryChildPanelId = ap.getParentId();
                    }
                    // 卡片分录的 EntryAp 随后会被移除，无需重命名
                    if (!entryReq.isCardEntry()) {
                        // The grid control is renamed to the requirement entry, which lets
                        // findAdvConToolbarByEntryKey find it by entry key later.
                        ap.setName(ls(entryName));
                        ap.setKey(entryKey);
                    }
                    // 用分录显示名覆盖外层 AdvConAp 的名称
                    updateAdvConApName(formMeta, ap.getParentId(), entryName);
                    // Only the first matching EntryAp is processed.
                    break;
                }
                // Card path: the template grid control is removed and replaced by the CardEntryAp
                // → view → row chain, whose row id becomes the parent of every card field.
                if (entryReq.isCardEntry()) {
                    // 卡片分录：移除模板 EntryAp，改建卡片分录控件层次
                    removeFormItemById(formMeta, entryApId);
                    // The card control takes the reused entry id as its own id and sits in the
                    // removed EntryAp's container.
                    String rowApId = createCardEntryFormControls(formMeta, existingEntryId,
                            entryKey, entryName, firstEntryChildPanelId);
                    // Entry fields are not checked against template keys, unlike header fields.
                    for (RequirementField rf : safeFields(entryReq)) {
                        // Entry fields use the entry entity id as parent and are appended at the
                        // end of the items list.
                        Field<?> f = createField(rf, existingEntryId);
                        if (f != null) {
                            entityMeta.getItems().add(f);
                            // Card fields hang under the row container, not under the entry id.
                            addCardFieldAp(formMeta, f, rowApId);
                        }
                    }
                } else {
                    // Grid path: each field gets an EntryFieldAp under the template EntryAp.
                    for (RequirementField rf : safeFields(entryReq)) {
                        Field<?> f = createField(rf, existingEntryId);
                        if (f != null) {
                            entityMeta.getItems().add(f);
                            // The parent is the EntryAp id resolved above, which is not always the
                            // entity id.
                            addFieldAp(formMeta, f, entryApId, true);
                        }
                    }
                }
                // 提供了 entryToolbar 时，剔除模板预置的分录按钮，
                // 由 appendEntryToolbarButtons 按定义补齐
                if (hasCustomToolbar) {
                    // 移除模板默认分录按钮
                    removeDefaultEntryButtons(formMeta, existingEntryId);
                    // 补齐 newentry/deleteentry 操作
                    ensureEntryOperations(entityMeta, entryKey, existingEntryId);
                }
                // 追加子分录
                appendSubEntries(entryReq, existingEntryId, subEntryMap, entityMeta, formMeta, firstEntryChildPanelId);

            //常规分录路径
            } else {
                // Regular path for every later entry, and for the first one when there is no
                // template entry or it is a tree entry.
                firstEntry = false;
                // A fresh short id per entry serves as entity id, EntryAp id and entryId binding.
                String entryId = Uuid8.generateShortUuid();
                EntryEntity entryItem;
                // Tree entries become TreeEntryEntity, all others EntryEntity; both are then
                // filled the same way.
                if (entryReq.getType() == EntityType.TreeEntryEntity) {
                    entryItem = new TreeEntryEntity();
                } else {
                    entryItem = new EntryEntity();
                }
                entryItem.setId(entryId);
                entryItem.setKey(entryKey);
                entryItem.setName(ls(entryName));
                entryItem.setTableName(entryTableName);
                // 父实体为主实体
                entryItem.setParentId(rootEntityId);
                entryItem.setEntryPkFieldName("FEntryId");
                entryItem.setSeqFieldName("FSeq");
                // 新建表单分录默认 0 行
                entryItem.setDefaultRows(0);
                // Appended after everything already in items, including root fields and earlier
                // entries; the parent is the root entity id found earlier, and new entries start
                // with zero default rows.
                entityMeta.getItems().add(entryItem);

                // 创建分录的 AdvCon 容器链
                EntityOperationHandler advConHandler = new EntityOperationHandler(objectMapper);
                // Builds the advanced-container chain for this entry; its childPanelId becomes the
                // parent of the EntryAp or card control, and the custom-toolbar flag is passed
                // along.
                EntityOperationHandler.AdvConChainResult chainResult = advConHandler.createAdvConChain(
                        entryKey, entryName, entryId,
                        isTreeEntry,
                        entityMeta, formMeta, null,
                        hasCustomToolbar);

                // Card entries get no EntryAp; their fields hang under the generated card row.
                if (entryReq.isCardEntry()) {
                    // The card chain is placed in the child panel of the container chain built
                    // just above.
                    String rowApId = createCardEntryFormControls(formMeta, entryId,
                            entryKey, entryName, chainResult.childPanelId);
                    for (RequirementField rf : safeFields(entryReq)) {
                        // Fields are parented to the new entry id.
                        Field<?> f = createField(rf, entryId);
                        if (f != null) {
                            entityMeta.getItems().add(f);
                            addCardFieldAp(formMeta, f, rowApId);
                        }
                    }
                } else {
                    // 组装 EntryAp（绑定 entryId，关联到 EntryEntity）
                    EntryAp entryAp = new EntryAp();
                    // EntryAp id equals the entity id, which is why fields below can use entryId
                    // directly as their control parent.
                    entryAp.setId(entryId);
                    entryAp.setKey(entryKey);
                    entryAp.setEntryId(entryId);
                    entryAp.setName(ls(entryName));
                    entryAp.setParentId(chainResult.childPanelId);
                    // The sequence column and row checkboxes are switched on for every newly
                    // created grid entry.
                    entryAp.setShowSeq(true);
                    entryAp.setShowSelChexkbox(true);
                    // Added to the form's items right after its container chain.
                    formMeta.getItems().add(entryAp);
                    for (RequirementField rf : safeFields(entryReq)) {
                        Field<?> f = createField(rf, entryId);
                        if (f != null) {
                            entityMeta.getItems().add(f);
                            // Entry field controls are EntryFieldAp instances under the EntryAp
                            // created just above.
                            addFieldAp(formMeta, f, entryId, true);
                        }
                    }
                }
                // 子分录：parentEntryId 用本轮新生成的 entryId
                appendSubEntries(entryReq, entryId, subEntryMap, entityMeta, formMeta, chainResult.childPanelId);
            }
        }

        // This lap covers header fields, entries and sub-entries assembled in memory.
        long _perfAfterFields = System.currentTimeMillis();
        LOG.info("[Perf] 步骤2-内存组装字段/分录: " + (_perfAfterFields - _perfLap) + "ms");
        _perfLap = _perfAfterFields;

        // ===== 步骤 5.5: 分录工具栏按钮（artifact 传入 entryToolbar 时追加）=====
        if (entryToolbarMap != null && !entryToolbarMap.isEmpty()) {
            // Runs after all entries exist because each button set is placed by looking up the
            // entry's EntryAp by key; map keys that match no EntryAp are skipped with a warning.
            appendEntryToolbarButtons(formMeta, entityMeta, entryToolbarMap);
        }

        // ===== 步骤 5.6: 主工具栏按钮 =====
        if (artifact != null) {
            // Main toolbar buttons come from the artifact, not from the entity, so every root form
            // of one artifact receives the same buttons.
            List<ToolbarButtonDef> mainToolbarButtons = artifact.getToolbarButtons();
            if (mainToolbarButtons != null && !mainToolbarButtons.isEmpty()) {
                // Skipped when the list is null or empty.
                appendMainToolbarButtons(formMeta, mainToolbarButtons);
            }
        }

        // ===== 步骤 2.7: 数量字段与单位字段绑定 =====
        bindQtyFieldsToUnitFields(entityMeta, root, entryChildren);

        // This lap covers toolbar buttons and the quantity/unit binding done just above.
        long _perfAfterToolbar = System.currentTimeMillis();
        LOG.info("[Perf] 步骤2.5~2.7-按钮/QtyField绑定: " + (_perfAfterToolbar - _perfLap) + "ms");
        _perfLap = _perfAfterToolbar;

        // ===== 重建索引 + 绑定元数据 =====
        entityMeta.createIndex(true);
        // Indexes are rebuilt only after every items-list change, then the entity metadata is
        // bound to the form.
        formMeta.createIndex(true);
        // Binding happens after both indexes are rebuilt.
        formMeta.bindEntityMetadata(entityMeta);
        // The form's entity id is the scaffold formId, whereas the list control gets the form key
        // just after this.
        formMeta.setEntityId(formId);
        // 更新 BillListAp.EntityId 为当前实体 key
        updateBillListApEntityId(formMeta, formKey);
        // This lap covers index rebuild, binding and the list control update.
        long _perfAfterIndex = System.currentTimeMillis();
        LOG.info("[Perf] 步骤3a-createIndex+bind: " + (_perfAfterIndex - _perfLap) + "ms");
        _perfLap = _perfAfterIndex;

        // ===== 保存（MetadataWriter）=====
        Map<String, Object> result;
        // One save for both documents; anything thrown here goes to the recovery logic in the
        // catch.
        try {
            // The writer is created for the same model type the scaffold used.
            MetadataWriter writer = new MetadataWriter(modelType);
            // The first argument is Boolean.FALSE; form and entity metadata are passed together in
            // one array, form first.
            Map<String, Object> saveResult = writer.save(Boolean.FALSE, new AbstractMetadata[]{formMeta, entityMeta});
            // 拷贝为可写 Map，后续需要追加结果键
            result = new LinkedHashMap<>(saveResult);
        } catch (Exception phase2Ex) {
            // 非序列化异常：清理骨架后重新抛出。
            // 序列化异常：读回表单元数据核验是否已落库：
            //   - 能读到 → 视为成功，并记录恢复标记
            //   - 读不到 → 清理骨架并重新抛出
            if (!isNotSerializableException(phase2Ex)) {
                // An exception that is not a serialization problem counts as a real failure: the
                // skeleton is deleted and the exception rethrown, so executePlan marks this root
                // failed.
                LOG.severe("[MetadataExecution] Phase2 MetadataWriter.save failed, attempting to clean up Phase1 skeleton: formId=" + formId
                        + ", error=" + phase2Ex.getMessage());
                // Cleanup never throws, so the rethrow that follows always happens.
                cleanupPhase1(formId, modelType);
                // Rethrowing the original keeps its message, which executePlan copies into the
                // entity result.
                throw phase2Ex;
            }
            // A NotSerializableException anywhere in the cause chain may come after the data was
            // written, so the form is read back before deciding.
            LOG.warning("[MetadataExecution] Phase2 caught NotSerializableException, verifying if metadata was persisted: formId=" + formId
                    + ", error=" + phase2Ex.getMessage());
            // Stays null when the read itself fails, which is then handled like a missing form.
            Object persisted = null;
            try {
                // A non-null readMeta result is taken as proof the form was persisted.
                persisted = MetadataDao.readMeta(formId, MetaCategory.Form);
            } catch (Exception readEx) {
                // A failed read is logged and treated as not persisted.
                LOG.warning("[MetadataExecution] readMeta verification failed: " + readEx.getMessage());
            }
            // Not persisted: same cleanup-and-rethrow as a genuine failure.
            if (persisted == null) {
                LOG.severe("[MetadataExecution] Phase2 MetadataWriter.save failed (not persisted), cleaning up Phase1 skeleton: formId=" + formId);
                // Delete the skeleton before rethrowing.
                cleanupPhase1(formId, modelType);
                // The original serialization exception is the one rethrown, not the read failure.
                throw phase2Ex;
            }
            // Persisted despite the error: the method continues as a success.
            LOG.info("[MetadataExecution] Phase2 metadata verified persisted despite serialization error, formId=" + formId);
            // The recovered result is synthetic: only success and a localized message, none of the
            // keys MetadataWriter would return.
            result = new LinkedHashMap<>();
            result.put("success", Boolean.TRUE);
            // The localized message tells the caller the save succeeded after recovery.
            result.put("message", ResManager.loadKDString("创建成功（序列化异常已自动恢复）", "MetadataExecutionService_ser_recovery", BOS_DESIGNER_AI));
        }

        // save 返回 success=false 时，清理 Phase1 骨架防止孤儿数据
        if (!Boolean.TRUE.equals(result.get("success"))) {
            // A save that returns instead of throwing but reports failure is also cleaned up; this
            // path does not throw, so the failure travels back in the result map.
            LOG.warning("[MetadataExecution] Phase2 save 返回 success=false，尝试清理 Phase1 骨架: formId="
                    + formId + ", msg=" + result.get("message"));
            // The result keeps success false, so every later phase is skipped.
            cleanupPhase1(formId, modelType);
        }
        long _perfAfterSave = System.currentTimeMillis();
        // Logged on both outcomes, with the save flag.
        LOG.info("[Perf] 步骤3b-MetadataWriter.save: " + (_perfAfterSave - _perfLap) + "ms, success=" + result.get("success"));
        _perfLap = _perfAfterSave;

        // formid is recorded whatever the outcome, so a failed root still reports the id of the
        // deleted form.
        result.put("formid", formId);
        if (Boolean.TRUE.equals(result.get("success"))) {
            // Uses the unit id returned by the scaffold; a registration failure is only logged and
            // does not change success.
            registerFormToApp(bizAppId, resolvedUnitId, formId);
        }
        long _perfAfterRegister = System.currentTimeMillis();
        LOG.info("[Perf] 步骤4-注册到开发平台: " + (_perfAfterRegister - _perfLap) + "ms");
        _perfLap = _perfAfterRegister;

        // ===== Phase4.5: 字段级扩展属性应用 =====
        // 保存成功后，对 TableName 非空的 MulBasedataField 通过
        // MetaPropertyService.setProperties() 持久化 TableName 属性
        if (Boolean.TRUE.equals(result.get("success"))) {
            // Runs against the saved form by key; entryChildren here is the possibly emptied list.
            Map<String, Object> fieldPropsResult = applyFieldLevelProperties(formKey, root, entryChildren, subEntryMap);
            // null means no field needed extra properties, so no fieldPropertiesResult key is
            // added.
            if (fieldPropsResult != null) {
                // The result is stored for the caller but not turned into warnings.
                result.put("fieldPropertiesResult", fieldPropsResult);
                LOG.info("[MetadataExecution] Phase4.5 字段扩展属性: " + fieldPropsResult);
            }
            long _perfAfterFieldProps = System.currentTimeMillis();
            LOG.info("[Perf] Phase4.5-字段扩展属性: " + (_perfAfterFieldProps - _perfLap) + "ms");
            _perfLap = _perfAfterFieldProps;
        }

        // ===== Phase5: 追加操作（Operations）=====
        // 表单保存成功后执行；artifact.getOperations() 为 null 或空则跳过
        if (Boolean.TRUE.equals(result.get("success")) && artifact != null) {
            // Operations, rules and property settings come from the artifact as a whole, so with
            // several roots every saved form receives the same lists, each addressed by its own
            // form key.
            List<RequirementOperation> operations = artifact.getOperations();
            if (operations != null && !operations.isEmpty()) {
                // The batch variant is used; its result map is what forwardPhaseResult reads.
                result.put("operationsResult", appendOperationsBatch(formKey, operations));
            }
            long _perfAfterOps = System.currentTimeMillis();
            // operations may be null here, hence the guarded count in the log.
            LOG.info("[Perf] Phase5-追加操作(batch): " + (_perfAfterOps - _perfLap) + "ms, count=" + (operations != null ? operations.size() : 0));
            _perfLap = _perfAfterOps;
        }

        // ===== Phase6: 追加规则（Rules）=====
        // 表单保存成功后执行；artifact.getRules() 为 null 或空则跳过
        if (Boolean.TRUE.equals(result.get("success")) && artifact != null) {
            // Skipped when null or empty; timing is logged either way.
            List<RequirementRule> rules = artifact.getRules();
            if (rules != null && !rules.isEmpty()) {
                // Rules are added in one batch; the map keeps "success" as a Boolean and the count
                // under "successCount".
                result.put("rulesResult", appendRulesBatch(formKey, rules));
            }
            long _perfAfterRules = System.currentTimeMillis();
            LOG.info("[Perf] Phase6-追加规则(batch): " + (_perfAfterRules - _perfLap) + "ms, count=" + (rules != null ? rules.size() : 0));
            _perfLap = _perfAfterRules;
        }

        // ===== Phase7: 追加属性设置（PropertySettings）=====
        // 表单保存成功后执行；artifact.getPropertySettings() 为 null 或空则跳过
        if (Boolean.TRUE.equals(result.get("success")) && artifact != null) {
            // Property settings follow rules, after the form exists with its operations.
            List<RequirementPropertySetting> settings = artifact.getPropertySettings();
            if (settings != null && !settings.isEmpty()) {
                // Settings are applied one by one; each failure is recorded without stopping the
                // rest.
                result.put("propertySettingsResult", appendPropertySettings(formKey, settings));
            }
            long _perfAfterProps = System.currentTimeMillis();
            LOG.info("[Perf] Phase7-追加属性设置: " + (_perfAfterProps - _perfLap) + "ms, count=" + (settings != null ? settings.size() : 0));
            _perfLap = _perfAfterProps;
        }

        // The total covers everything from the first line, including post-save phases; a skipped
        // root returned before reaching here.
        long _perfTotal = System.currentTimeMillis() - _perfStart;
        LOG.info("[Perf] ★ createMetadata 总耗时: " + _perfTotal + "ms, formKey=" + formKey);
        // "success" reflects only the save step; failures in later phases appear in their own
        // result maps.
        return result;
    }

    /**
     * 将表单注册到开发平台应用，使表单在设计器中可见。
     * 失败不影响元数据保存（仅日志警告）。
     */
    private void registerFormToApp(String bizAppId, String bizUnitId, String formId) {
        // A blank unit id skips registration quietly; the form stays saved without an app link.
        if (bizUnitId == null || bizUnitId.trim().isEmpty()) {
            return;
        }
        // Any failure below is caught and logged, so registration never undoes the metadata save.
        try {
            // Creates a new, unsaved record of the unit-form relation entity and fills its app,
            // unit and form references.
            DynamicObject relForm = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
            relForm.set("bizapp", bizAppId);
            relForm.set("bizunit", bizUnitId);
            relForm.set("form", formId);
            // Saved as a one-element array through SaveServiceHelper.
            SaveServiceHelper.save(new DynamicObject[]{relForm});
            LOG.info("[MetadataExecution] 已注册到开发平台: bizAppId=" + bizAppId
                    + ", bizUnitId=" + bizUnitId + ", formId=" + formId);
        } catch (Exception ex) {
            // Only a warning: the caller still sees the root as successful.
            LOG.warning("[MetadataExecution] 注册应用关联失败（不影响元数据）: " + ex.getMessage());
        }
    }

    /**
     * 从 EntityMetadata.items 中提取根实体（首个 MainEntity）的 ID。
     *
     * @param entityMeta 实体元数据
     * @return 根实体 ID 字符串
     * @throws RuntimeException EntityMetadata 无 MainEntity 或 items 为空时抛出
     */
    private String extractRootEntityId(EntityMetadata entityMeta) {
        // Fails hard on an empty item list, because every entry needs the root entity id as its
        // parent.
        if (entityMeta.getItems() == null || entityMeta.getItems().isEmpty()) {
            throw new RuntimeException(ResManager.loadKDString("EntityMetadata items 为空", "MetadataExecutionService_6", BOS_DESIGNER_AI));
        }
        // Any position is accepted here; the first MainEntity found wins.
        for (Object item : entityMeta.getItems()) {
            if (item instanceof MainEntity) {
                return ((MainEntity) item).getId();
            }
        }
        // Thrown inside createMetadata, so executePlan records it as this root's failure.
        throw new RuntimeException(ResManager.loadKDString("EntityMetadata 中找不到 MainEntity，无法确定根实体 ID", "MetadataExecutionService_7", BOS_DESIGNER_AI));
    }

    /**
     * 清理因 Phase2 保存失败而残留的 Phase1 骨架元数据。
     * <p>
     * 通过 {@link MetadataWriter#delFormMetadata(String)} 删除，异常仅记录日志，不向上抛出。
     */
    private void cleanupPhase1(String formId, String modelType) {
        // Wrapped so a cleanup problem never replaces the original failure.
        try {
            // A new writer for the same model type performs the delete of the given formId.
            MetadataWriter writer = new MetadataWriter(modelType);
            Map<String, Object> del = writer.delFormMetadata(formId);
            // The delete result is only logged; it is not checked for success.
            LOG.info("[MetadataExecution] cleanupPhase1 delFormMetadata 结果: " + del);
        } catch (Exception ex) {
            // Swallowed on purpose; the log line names the form id for manual follow-up.
            LOG.severe("[MetadataExecution] cleanupPhase1 exception, manual cleanup needed for formId=" + formId + ": " + ex.getMessage());
        }
    }

    /**
     * 判断异常链中是否包含 {@link java.io.NotSerializableException}（按类型或消息文本）。
     */
    private static boolean isNotSerializableException(Throwable ex) {
        // Walks the cause chain from the outermost exception; for a wrapper whose cause is a
        // NotSerializableException, the second step returns true.
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof java.io.NotSerializableException) {
                return true;
            }
            String msg = t.getMessage();
            // Matching the message text also catches wrappers that carry the original exception's
            // class name in their message instead of as a cause.
            if (msg != null && msg.contains("java.io.NotSerializableException")) {
                return true;
            }
            // Stops on a cause that points to itself, which would otherwise loop forever.
            if (t.getCause() == t) {
                break;
            }
        }
        // No match anywhere in the chain means a regular failure.
        return false;
    }

    // ==================== 查重（幂等保护）====================

    /**
     * 查询元数据表是否已存在该表单 Key（幂等保护，避免重复建单）。
     *
     * <p>检查 T_META_FORMDESIGN 和 T_META_ENTITYDESIGN，任一存在即认为表单已存在，
     * 仅一方存在时记录不一致警告。
     *
     * <p><strong>注意：</strong>仅做 count 判断，不返回已存在的 formId。查询异常时返回 false。
     *
     * @return true 表示已存在
     */
    private boolean formKeyExists(String formKey) {
        // A null or empty key is treated as not existing.
        if (formKey == null || formKey.isEmpty()) return false;
        try {
            // Both design tables are queried by number, with the key bound as a parameter.
            boolean formMainExists = queryCount(
                "select count(1) from T_META_FORMDESIGN where fnumber = ?", formKey) > 0;
            boolean entityMainExists = queryCount(
                "select count(1) from T_META_ENTITYDESIGN where fnumber = ?", formKey) > 0;
            // Both present is the normal case of an existing form.
            if (formMainExists && entityMainExists) {
                return true;
            }
            // A row in only one table still counts as existing, so a half-written form is never
            // overwritten; the mismatch is only logged.
            if (formMainExists || entityMainExists) {
                LOG.warning("[MetadataExecution] 元数据表存在不一致, formKey=" + formKey
                        + ", formMainExists=" + formMainExists
                        + ", entityMainExists=" + entityMainExists);
                return true;
            }
            // Neither table has the key: creation may proceed.
            return false;
        } catch (Exception e) {
            LOG.log(Level.WARNING, String.format(ResManager.loadKDString("[MetadataExecution] formKeyExists 查询异常，key=%1$s", "MetadataExecutionService_26", BOS_DESIGNER_AI), formKey), e);
            // On a query failure the answer is false, so creation proceeds as if the key were new.
            return false;
        }
    }

    /**
     * Whitelist for the table names that cleanupOrphans concatenates into SQL, paired with
     * ALLOWED_ORPHAN_COLUMNS.
     */
    private static final Set<String> ALLOWED_ORPHAN_TABLES = new HashSet<>(Arrays.asList(
            "T_META_FORMDESIGN_L",
            "T_META_ENTITYDESIGN_L"
    ));
    /**
     * The single column name permitted in those statements.
     */
    private static final Set<String> ALLOWED_ORPHAN_COLUMNS = Collections.singleton("fnumber");

    /**
     * 清理孤儿记录（残留的多语言行），仅针对表单Key匹配的行；表名/列名须在白名单内。
     */
    private void cleanupOrphans(String formKey) {
        // Table and column pairs to check; each pair must also pass the whitelist sets before
        // being used in SQL.
        String[][] tables = {
                {"T_META_FORMDESIGN_L", "fnumber"},
                {"T_META_ENTITYDESIGN_L", "fnumber"},
        };
        for (String[] tableDef : tables) {
            String tableName = tableDef[0];
            String columnName = tableDef[1];
            // A pair outside the whitelist is skipped with a warning instead of reaching the
            // database.
            if (!ALLOWED_ORPHAN_TABLES.contains(tableName) || !ALLOWED_ORPHAN_COLUMNS.contains(columnName)) {
                LOG.warning("[MetadataExecution] 跳过未入白名单的表名/列名: " + tableName + "." + columnName);
                continue;
            }
            try {
                // Only the key is bound as a parameter; table and column names are concatenated,
                // which is why they are whitelisted above.
                int cnt = queryCount("select count(1) from " + tableName + " where " + columnName + " = ?", formKey);
                if (cnt > 0) {
                    LOG.warning("[MetadataExecution] 发现孤儿记录，清理: " + tableName + ", key=" + formKey);
                    // Deletes every row for this key in that multilingual table; each table has
                    // its own try, so one failure does not stop the other.
                    DB.execute(DBRoute.meta, "delete from " + tableName + " where " + columnName + " = ?",
                            new Object[]{formKey});
                }
            } catch (Exception e) {
                LOG.log(Level.WARNING, String.format(ResManager.loadKDString("[MetadataExecution] 清理孤儿记录失败: %1$s", "MetadataExecutionService_27", BOS_DESIGNER_AI), tableName), e);
            }
        }
    }

    /**
     * 执行单列 count 查询，返回结果。
     */
    private int queryCount(String sql, String param) {
        // Reads column 1 of the first row; an empty result set gives 0 through the lambda.
        Integer count = DB.query(DBRoute.meta, sql,
                new Object[]{param}, (ResultSet rs) -> rs.next() ? rs.getInt(1) : 0);
        // A null from DB.query is also mapped to 0, so callers can compare with > 0 directly.
        return count != null ? count : 0;
    }

    // ==================== FieldAp 构建 ====================

    /**
     * 为单个字段创建 {@link FieldAp} 或 {@link EntryFieldAp} 并追加到 formMeta。
     *
     * @param field    已创建好的 Field 实例
     * @param parentId 所属控件标识（表头面板、分录 EntryAp 或 ReportListAp）
     * @param isEntry  true-生成 EntryFieldAp，false-生成 FieldAp
     */
    private void addFieldAp(FormMetadata formMeta, Field<?> field, String parentId, boolean isEntry) {
        // EntryFieldAp is used for entry, sub-entry and report fields and plain FieldAp for header
        // fields; both are filled the same way.
        FieldAp fieldAp = isEntry ? new EntryFieldAp() : new FieldAp();
        // The control id equals the field id, so each field gets exactly one control sharing its
        // id.
        fieldAp.setId(field.getId());
        fieldAp.setFieldId(field.getId());
        fieldAp.setKey(field.getKey());
        fieldAp.setName(field.getName());
        // parentId decides placement: header panel, EntryAp id or ReportListAp id.
        fieldAp.setParentId(parentId);
        fieldAp.setField(field);
        // Only the form items list is changed; indexes are rebuilt later in createMetadata.
        formMeta.getItems().add(fieldAp);
    }

    // ==================== 卡片分录表单层次构建 ====================

    /**
     * 创建卡片分录（CardEntry）的表单控件层次，并返回卡片行容器控件 ID（rowApId）供字段挂载。
     *
     * <pre>
     *   CardEntryAp(bizKey, parentId=parentControlApId)
     *     └─ CardEntryViewAp(bizKey+"viewap", parentId=cardEntryApId, layoutStyle=1)
     *         └─ CardEntryRowAp(bizKey+"rowap", parentId=viewApId, grow=0, shrink=0)
     *             └─ 字段由调用方逐个 addCardFieldAp() 挂载
     * </pre>
     *
     * @param formMeta               表单元数据
     * @param entryEntityId          分录实体 ID，同时作为 CardEntryAp 的 ID
     * @param bizKey                 分录 Key
     * @param entryDisplayName       分录显示名称
     * @param parentControlApId      CardEntryAp 的父控件 ID
     * @return 卡片行容器控件 ID（rowApId）
     */
    private String createCardEntryFormControls(FormMetadata formMeta, String entryEntityId,
                                               String bizKey, String entryDisplayName,
                                               String parentControlApId) {
        // ① 卡片分录控件
        CardEntryAp cardEntryAp = new CardEntryAp();
        // The card control shares the entry entity id, just as a grid EntryAp would.
        cardEntryAp.setId(entryEntityId);
        cardEntryAp.setKey(bizKey);
        cardEntryAp.setName(ls(entryDisplayName));
        // entryId binds the card control to the entity.
        cardEntryAp.setEntryId(entryEntityId);
        cardEntryAp.setParentId(parentControlApId);
        formMeta.getItems().add(cardEntryAp);

        // ② 卡片分录视图容器
        String viewApId = Uuid8.generateShortUuid();
        // The view gets a fresh id and a key built from the entry key; e.g. bizKey "items" gives
        // "itemsviewap" here and "itemsrowap" for the row.
        CardEntryViewAp viewAp = new CardEntryViewAp();
        viewAp.setId(viewApId);
        viewAp.setKey(bizKey + "viewap");
        viewAp.setName(new LocaleString(ResManager.loadKDString("卡片分录视图", "MetadataExecutionService_59", BOS_DESIGNER_AI)));
        viewAp.setLayoutStyle(1);
        // The chain is linked by parent ids: view under card control, row under view.
        viewAp.setParentId(cardEntryAp.getId());
        formMeta.getItems().add(viewAp);

        // ③ 卡片行容器（Grow=0 / Shrink=0，固定 300px x 250px）
        String rowApId = Uuid8.generateShortUuid();
        CardEntryRowAp rowAp = new CardEntryRowAp();
        rowAp.setId(rowApId);
        rowAp.setKey(bizKey + "rowap");
        rowAp.setName(new LocaleString(ResManager.loadKDString("卡片", "MetadataExecutionService_60", BOS_DESIGNER_AI)));
        rowAp.setParentId(viewApId);
        // The row size is fixed: grow and shrink 0, 250px high and 300px wide.
        rowAp.setGrow(0);
        rowAp.setShrink(0);
        rowAp.setHeight(new LocaleString("250px"));
        rowAp.setWidth(new LocaleString("300px"));
        formMeta.getItems().add(rowAp);

        LOG.info("[MetadataExecution] 创建 CardEntry 层次: entryKey=" + bizKey
                + ", cardEntryApId=" + entryEntityId
                + ", viewApId=" + viewApId + ", rowApId=" + rowApId);
        // Callers hang every card field under this row id through addCardFieldAp.
        return rowApId;
    }

    /**
     * 创建子分录的卡片表单层次（SubCardEntryAp 类型差异，其余结构与 createCardEntryFormControls 一致）。
     *
     * @param formMeta               表单元数据
     * @param subEntryEntityId       子分录实体 ID
     * @param subEntryKey            子分录 Key
     * @param subEntryName           子分录显示名称
     * @param parentControlApId      父级容器控件ID
     * @param parentEntryId          父分录 ID，用于日志追踪
     * @return 卡片行容器控件 ID（rowApId）
     */
    private String createSubCardEntryFormControls(FormMetadata formMeta, String subEntryEntityId,
                                                  String subEntryKey, String subEntryName,
                                                  String parentControlApId, String parentEntryId) {
        // Same three-level chain as createCardEntryFormControls, but the top control is a
        // SubCardEntryAp bound to the sub-entry id.
        SubCardEntryAp subCardEntryAp = new SubCardEntryAp();
        subCardEntryAp.setId(subEntryEntityId);
        subCardEntryAp.setKey(subEntryKey);
        subCardEntryAp.setName(ls(subEntryName));
        subCardEntryAp.setEntryId(subEntryEntityId);
        // Placed in the container passed in by appendSubEntries.
        subCardEntryAp.setParentId(parentControlApId);
        formMeta.getItems().add(subCardEntryAp);

        String viewApId = Uuid8.generateShortUuid();
        CardEntryViewAp viewAp = new CardEntryViewAp();
        viewAp.setId(viewApId);
        viewAp.setKey(subEntryKey + "viewap");
        viewAp.setName(new LocaleString(ResManager.loadKDString("卡片分录视图", "MetadataExecutionService_59", BOS_DESIGNER_AI)));
        viewAp.setLayoutStyle(1);
        viewAp.setParentId(subCardEntryAp.getId());
        formMeta.getItems().add(viewAp);

        // The row container's id is what callers use as parent for the sub-entry's card fields.
        String rowApId = Uuid8.generateShortUuid();
        CardEntryRowAp rowAp = new CardEntryRowAp();
        rowAp.setId(rowApId);
        rowAp.setKey(subEntryKey + "rowap");
        rowAp.setName(new LocaleString(ResManager.loadKDString("卡片", "MetadataExecutionService_60", BOS_DESIGNER_AI)));
        rowAp.setParentId(viewApId);
        rowAp.setGrow(0);
        rowAp.setShrink(0);
        rowAp.setHeight(new LocaleString("250px"));
        rowAp.setWidth(new LocaleString("300px"));
        formMeta.getItems().add(rowAp);

        LOG.info("[MetadataExecution] 创建 SubCardEntry 层次: subEntryKey=" + subEntryKey
                + ", subCardEntryApId=" + subEntryEntityId
                + ", viewApId=" + viewApId
                + ", rowApId=" + rowApId
                + ", parentEntryId=" + parentEntryId);
        // parentEntryId appears only in the log line above; it does not affect the controls.
        return rowApId;
    }

    /**
     * 为卡片分录创建字段控件，parentId 指向卡片行容器（rowApId，而非分录实体 ID）。
     *
     * @param formMeta   表单元数据
     * @param field      已创建好的 Field 实例
     * @param rowApId    所属卡片行容器控件 ID
     */
    private void addCardFieldAp(FormMetadata formMeta, Field<?> field, String rowApId) {
        // Card fields use CardEntryFieldAp; id, key, name and field binding match addFieldAp.
        CardEntryFieldAp fieldAp = new CardEntryFieldAp();
        fieldAp.setId(field.getId());
        fieldAp.setFieldId(field.getId());
        fieldAp.setKey(field.getKey());
        fieldAp.setName(field.getName());
        // The parent is the card row container, never the entry id.
        fieldAp.setParentId(rowApId);
        fieldAp.setField(field);
        formMeta.getItems().add(fieldAp);
    }

    /**
     * 从表单控件列表中按 id 移除首个匹配的控件。
     *
     * @param formMeta    表单元数据
     * @param targetId    控件 id；为 null 时不处理
     */
    private void removeFormItemById(FormMetadata formMeta, String targetId) {
        // A null id is a no-op.
        if (targetId == null) {
            return;
        }
        Iterator<?> iter = formMeta.getItems().iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            // Matches any ControlAp by id; only the first match is removed, then the method
            // returns.
            if (item instanceof ControlAp && targetId.equals(((ControlAp<?>) item).getId())) {
                iter.remove();
                LOG.info("[MetadataExecution] 已移除 formMeta 控件: id=" + targetId);
                return;
            }
        }
    }

    /**
     * 将表头字段追加为列表 ListMeta 中 gridview 控件下的列。
     *
     * <p>非 BillFormAp、listMeta 为 null 或找不到 gridview 时跳过。</p>
     *
     * @param formMeta 主表单元数据（包含挂载的 listMeta）
     * @param field    已创建好的 Field 实例
     */
    private void addFieldToListMeta(FormMetadata formMeta, Field<?> field) {
        // Null form or field is a quiet no-op.
        if (formMeta == null || field == null) {
            return;
        }
        // 仅单据表单（BillFormAp）带列表元数据
        FormAp rootAp = formMeta.getRootAp();
        // Only forms whose root control is a BillFormAp carry a list layout; other forms get no
        // list columns.
        if (!(rootAp instanceof BillFormAp)) {
            return;
        }
        // The list layout hangs off the bill form root control.
        FormMetadata listMeta = ((BillFormAp) rootAp).getListMeta();
        if (listMeta == null) {
            LOG.fine(String.format(ResManager.loadKDString("[MetadataExecution] listMeta 为空，跳过列表列同步: fieldKey=%1$s", "MetadataExecutionService_28", BOS_DESIGNER_AI), field.getKey()));
            return;
        }
        // 刷新 listMeta 索引，确保 gridview 节点可被索引到
        listMeta.createIndex(true);
        // The index is rebuilt just above on every call, so the lookup by key "gridview" sees
        // current items, including columns added by earlier calls.
        ControlAp<?> gridView = listMeta.getItem("gridview");
        if (gridView == null) {
            LOG.warning("[MetadataExecution] 未找到 ListGridViewAp(gridview)，跳过列表列同步: fieldKey=" + field.getKey());
            return;
        }
        String gridViewId = gridView.getId();

        // 以 gridview 下已有列数量作为新列序号
        int index = 0;
        // Counting the direct children of gridview gives the next column position. Example: three
        // columns already under gridview → the new column gets index 3, the next call 4.
        List items = listMeta.getItems();
        for (Object item : items) {
            if (item instanceof ControlAp) {
                String pid = ((ControlAp) item).getParentId();
                if (gridViewId.equals(pid)) {
                    index++;
                }
            }
        }

        // 根据字段类型创建对应的 ListColumnAp 子类
        ListColumnAp columnAp;
        // 数字
        if (field instanceof DecimalField || field instanceof IntegerField || field instanceof BigIntField) {
            // Numeric fields get decimal columns, combo and date fields their own column types;
            // all others use the plain list column.
            columnAp = new DecimalListColumnAp();
        // 下拉框
        } else if (field instanceof ComboField) {
            columnAp = new ComboListColumnAp();
        // 日期/日期时间
        } else if (field instanceof DateField || field instanceof DateTimeField) {
            columnAp = new DateListColumnAp();
        // 通用列
        } else {
            columnAp = new ListColumnAp();
        }

        // Column ids are fresh short ids, unrelated to the field id.
        String colId = Uuid8.generateShortUuid();
        // The key is "listcol_" plus the field key, cut to 36 characters. Example: field key
        // "amount" → "listcol_amount".
        String colKey = truncateId("listcol_" + field.getKey());
        columnAp.setId(colId);
        columnAp.setKey(colKey);
        columnAp.setName(field.getName());
        columnAp.setParentId(gridViewId);
        // listFieldId = 字段标识
        columnAp.setListFieldId(field.getKey());
        // The column refers to the field by key, not by id, and takes the position counted above.
        columnAp.setIndex(index);
        listMeta.getItems().add(columnAp);

        LOG.info("[MetadataExecution] 列表列已追加: fieldKey=" + field.getKey()
                + ", colKey=" + colKey + ", index=" + index);
    }

    /**
     * 将列表元数据中 BillListAp(_BillList_) 的 EntityId 更新为当前实体 key，并设置 QueryType=1。
     *
     * <p>非 BillFormAp、listMeta 为 null 或找不到 BillListAp 时跳过。</p>
     *
     * @param formMeta  主表单元数据（包含挂载的 listMeta）
     * @param entityKey 当前主实体 key
     */
    private void updateBillListApEntityId(FormMetadata formMeta, String entityKey) {
        // 仅单据表单（BillFormAp）带列表元数据
        FormAp rootAp = formMeta.getRootAp();
        // Only bill forms have a list layout to update.
        if (!(rootAp instanceof BillFormAp)) {
            return;
        }
        // A form without list metadata is skipped with a fine-level log.
        FormMetadata listMeta = ((BillFormAp) rootAp).getListMeta();
        if (listMeta == null) {
            LOG.fine(ResManager.loadKDString("[MetadataExecution] listMeta 为空，跳过 BillListAp.EntityId 更新", "MetadataExecutionService_29", BOS_DESIGNER_AI));
            return;
        }
        // 刷新 listMeta 索引
        listMeta.createIndex(true);
        // The list control is found by its fixed key "_BillList_" after re-indexing.
        ControlAp<?> listApCtl = listMeta.getItem("_BillList_");
        // A missing control or one of another type leaves the list untouched.
        if (!(listApCtl instanceof BillListAp)) {
            LOG.warning("[MetadataExecution] listMeta 中未找到 BillListAp(_BillList_)，跳过更新");
            return;
        }
        BillListAp billListAp = (BillListAp) listApCtl;
        // The list points at the form key passed in by createMetadata, while the form itself uses
        // formId as its entity id.
        billListAp.setEntityId(entityKey);
        // The query type is set to the string "1" together with the entity id.
        billListAp.setQueryType("1");
        LOG.info("[MetadataExecution] BillListAp.EntityId 已更新 -> " + entityKey + ", QueryType=1");
    }

    // ==================== Field 工厂方法 ====================

    /**
     * 根据 {@link RequirementField#getDataType()} 创建对应类型的 Field 实例。
     *
     * <p>{@code key} 和 {@code name} 取自 {@link RequirementField#getFieldKey()}
     * 和 {@link RequirementField#getDisplayName()}（显示名称为空时用 key）。</p>
     *
     * <p>列名取 {@link RequirementField#getColumnName()}；未指定时抛出 IllegalArgumentException。
     * key 与列名均由 {@link #truncateId(String)} 约束在 {@link #MAX_DB_IDENTIFIER} 字符以内。</p>
     *
     * <p>具体类型的构建交由 {@code FieldCreatorRegistry} 完成。</p>
     *
     * @param rf       需求字段定义
     * @param entityId 所属父实体 ID
     * @return 对应类型的 Field 实例；key 为空时返回 null
     */
    private Field<?> createField(RequirementField rf, String entityId) {
        // A null or empty field key yields null; every caller skips null results.
        String key = rf.getFieldKey();
        if (key == null || key.isEmpty()) return null;

        // A missing data type builds a text field.
        FieldDataType dt = rf.getDataType() != null ? rf.getDataType() : FieldDataType.TextField; // 缺字段类型时，默认按文本字段处理

        // DB 列名：artifact 必须显式指定
        String rawCol = rf.getColumnName();
        // Column names are never derived: a blank columnName throws, which aborts the whole root
        // in executePlan.
        if (rawCol == null || rawCol.trim().isEmpty()) {
            throw new IllegalArgumentException(
                String.format(ResManager.loadKDString("[MetadataExecution] 字段 [%1$s] 缺少 columnName，artifact 中必须显式指定（规则：fk_{isv}_{业务词}）", "MetadataExecutionService_30", BOS_DESIGNER_AI), key));
        }
        // Trimmed, then cut to 36 characters.
        String colName = truncateId(rawCol.trim());

        // The context carries the truncated key, the column name (passed twice), a fresh short id,
        // the localized name (display name or key), the must-input flag, the parent entity id and
        // the raw requirement field.
        FieldBuildContext ctx = new FieldBuildContext(
                truncateId(key),
                colName,
                colName,
                Uuid8.generateShortUuid(),
                ls(safe(rf.getDisplayName(), key)),
                rf.isMustInput(),
                entityId,
                rf
        );
        // FieldCreatorRegistry picks the concrete Field class from the data type.
        return FieldCreatorRegistry.create(dt, ctx);
    }

    // ==================== 2.7 QtyField ↔ UnitField 绑定 ====================

    /**
     * 将尚未绑定单位的 QtyField 的 unitFieldId 绑定到 UnitField。
     *
     * <p>绑定策略：优先使用需求字段中显式指定的 unitFieldKey（目标须为 UnitField）；
     * 否则当同一 parentId 下恰好只有一个 UnitField 时绑定该字段，其余情况不绑定。</p>
     */
    private void bindQtyFieldsToUnitFields(EntityMetadata entityMeta, RequirementEntity root,
                                           List<RequirementEntity> entryChildren) {
        // 按 fieldKey 索引根实体及分录的需求字段
        Map<String, RequirementField> rfByKey = new LinkedHashMap<>();
        // Requirement fields are indexed by raw key; entry fields are added after root fields, so
        // on a shared key the entry's definition wins.
        for (RequirementField rf : safeFields(root)) {
            if (rf.getFieldKey() != null) {
                rfByKey.put(rf.getFieldKey(), rf);
            }
        }
        // Sub-entries are not indexed, so their quantity fields can only bind implicitly.
        if (entryChildren != null) {
            for (RequirementEntity entry : entryChildren) {
                for (RequirementField rf : safeFields(entry)) {
                    if (rf.getFieldKey() != null) {
                        rfByKey.put(rf.getFieldKey(), rf);
                    }
                }
            }
        }

        // 按 parentId 分组收集 QtyField 与 UnitField
        Map<String, List<QtyField>> qtyByParent = new LinkedHashMap<>();
        // Fields are grouped by parentId so that implicit binding pairs only quantity and unit
        // fields of the same entity.
        Map<String, List<Field<?>>> unitByParent = new LinkedHashMap<>();
        Map<String, Field<?>> fieldByKey = new LinkedHashMap<>();
        for (Object item : entityMeta.getItems()) {
            if (!(item instanceof Field)) continue;
            Field<?> f = (Field<?>) item;
            if (f.getKey() != null) {
                // fieldByKey spans all entities; on duplicate keys the later item wins.
                fieldByKey.put(f.getKey(), f);
            }
            // Fields without a parent share the "" group.
            String pid = f.getParentId() != null ? f.getParentId() : "";
            if (f instanceof QtyField) {
                qtyByParent.computeIfAbsent(pid, k -> new ArrayList<QtyField>()).add((QtyField) f);
            }
            if (f instanceof UnitField) {
                unitByParent.computeIfAbsent(pid, k -> new ArrayList<>()).add(f);
            }
        }
        // Nothing to do when no QtyField exists.
        if (qtyByParent.isEmpty()) {
            return;
        }
        for (Map.Entry<String, List<QtyField>> entry : qtyByParent.entrySet()) {
            String parentId = entry.getKey();
            List<QtyField> qtyFields = entry.getValue();
            // Empty when this parent has no unit field, leaving only the explicit rule.
            List<Field<?>> unitFields = unitByParent.getOrDefault(parentId, Collections.<Field<?>>emptyList());
            for (QtyField qtyField : qtyFields) {
                // A quantity field already bound by the template or the field factory is left
                // alone.
                if (qtyField.getUnitFieldId() != null && !qtyField.getUnitFieldId().isEmpty()) {
                    continue;
                }
                RequirementField aiField = rfByKey.get(qtyField.getKey());
                // Explicit binding uses unitFieldKey from the requirement and may point to a unit
                // field under any parent.
                if (aiField != null && aiField.getUnitFieldKey() != null && !aiField.getUnitFieldKey().isEmpty()) {
                    Field<?> explicitUnitField = fieldByKey.get(aiField.getUnitFieldKey());
                    // A key naming something other than a UnitField is ignored and the implicit
                    // rule is tried.
                    if (!(explicitUnitField instanceof UnitField)) {
                        explicitUnitField = null;
                    }
                    if (explicitUnitField != null) {
                        qtyField.setUnitFieldId(explicitUnitField.getId());
                        // An explicit binding skips the implicit rule.
                        continue;
                    }
                }
                // Implicit binding needs exactly one candidate. Example: an entry with one
                // UnitField binds every unbound QtyField in it; with two UnitFields they stay
                // unbound.
                if (unitFields.size() == 1) {
                    Field<?> unitField = unitFields.get(0);
                    qtyField.setUnitFieldId(unitField.getId());
                }
            }
        }
    }

    // ==================== Phase4.5: 字段级扩展属性应用 ====================
    /**
     * 遍历根实体、分录实体及子分录的字段，将需要设置的扩展属性（如 TableName）
     * 通过 {@link MetaPropertyService#setProperties} 持久化。
     *
     * <p>当前支持的扩展属性：
     * <ul>
     *   <li>{@code MulBasedataField} 类型字段：若 {@link RequirementField#getTableName()} 非空，
     *       则调用 setProperties(formKey, fieldKey, {"TableName": tableName})</li>
     * </ul>
     *
     * <p>在 {@link MetadataWriter#save} 成功之后执行。
     *
     * @param formKey       表单Key
     * @param root          根实体
     * @param entryChildren 一级分录列表
     * @param subEntryMap   子分录映射
     * @return 汇总结果 Map，含 total/successCount/details；无需设置时返回 null
     */
    private Map<String, Object> applyFieldLevelProperties(String formKey,
                                                          RequirementEntity root,
                                                          List<RequirementEntity> entryChildren,
                                                          Map<String, List<RequirementEntity>> subEntryMap) {
        // Collects one detail per field that needed properties, across root, entries and
        // sub-entries.
        List<Map<String, Object>> details = new ArrayList<>();

        // 根实体字段
        collectAndApplyFieldProps(details, formKey, root);

        // 一级分录 + 子分录
        for (RequirementEntity entry : entryChildren) {
            // Entries are processed in order, each followed by its sub-entries.
            collectAndApplyFieldProps(details, formKey, entry);
            // subEntryMap is keyed by requirement entity id, the same key executePlan used.
            List<RequirementEntity> subEntries = subEntryMap.get(entry.getId());
            if (subEntries != null) {
                for (RequirementEntity sub : subEntries) {
                    collectAndApplyFieldProps(details, formKey, sub);
                }
            }
        }

        // null tells createMetadata not to add a result key.
        if (details.isEmpty()) {
            return null;
        }

        int successCount = 0;
        for (Map<String, Object> d : details) {
            // successCount counts details with success true; total minus successCount is the
            // number that failed.
            if (Boolean.TRUE.equals(d.get("success"))) successCount++;
        }
        // The summary keys are "total", "successCount" and "details"; there is no "failed" key.
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("total", details.size());
        summary.put("successCount", successCount);
        summary.put("details", details);
        return summary;
    }

    /**
     * 遍历单个实体的字段，对需要设置扩展属性的字段调用 setProperties 并记录结果。
     */
    private void collectAndApplyFieldProps(List<Map<String, Object>> results,
                                           String formKey,
                                           RequirementEntity entity) {
        // Pending fields are skipped, matching what was actually created.
        for (RequirementField rf : safeFields(entity)) {
            String fieldKey = rf.getFieldKey();
            // Fields without a key were never created, so they are skipped here too.
            if (fieldKey == null || fieldKey.isEmpty()) {
                continue;
            }
            Map<String, Object> props = collectFieldExtraProperties(rf);
            // Fields that need no extra properties produce no detail entry.
            if (props.isEmpty()) {
                continue;
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            // The key is truncated exactly as in createField so the call targets the saved field.
            detail.put("fieldKey", truncateId(fieldKey));
            detail.put("properties", props);
            try {
                // Each field is saved on its own through MetaPropertyService; an exception becomes
                // a failed detail instead of stopping the loop.
                PropertyResult pr = MetaPropertyService.setProperties(formKey, truncateId(fieldKey), props);
                detail.put("success", pr.isSuccess());
                detail.put("message", pr.getMessage());
            } catch (Exception e) {
                LOG.warning("[MetadataExecution] applyFieldLevelProperties failed: formKey=" + formKey
                        + ", fieldKey=" + fieldKey + ", error=" + e.getMessage());
                detail.put("success", false);
                detail.put("message", e.getMessage());
            }
            // Added on success and failure alike.
            results.add(detail);
        }
    }

    /**
     * 判断单个字段是否需要设置额外扩展属性，返回需要设置的属性 Map（空 Map 表示无需额外属性）。
     *
     * <p>目前支持：
     * <ul>
     *   <li>{@code MulBasedataField} + {@code tableName} 非空 → {@code {"TableName": tableName}}</li>
     * </ul>
     *
     * @param rf 需求字段定义
     * @return 需要设置的属性 Map，无需设置时返回空 Map
     */
    private Map<String, Object> collectFieldExtraProperties(RequirementField rf) {
        // Always returns a map, never null; empty means nothing to set.
        Map<String, Object> props = new LinkedHashMap<>();

        // MulBasedataField 的 TableName
        if (rf.getDataType() == FieldDataType.MulBasedataField
                && rf.getTableName() != null
                && !rf.getTableName().trim().isEmpty()) {
            // Only multi-select base-data fields with a non-blank tableName get a trimmed
            // "TableName" property.
            props.put("TableName", rf.getTableName().trim());
        }

        return props;
    }

    /**
     * 将 EntityType 映射为主实体对应的 modelType 字符串。
     *
     * @param type 实体类型（{@link EntityType}）
     * @return 元模型类型字符串（如 "DynamicFormModel"、"BillFormModel"）
     */
    private String resolveModelType(EntityType type) {
        // Direct mapping from entity type to model type name.
        if (type == EntityType.BaseEntity) {
            return "BaseFormModel";
        }
        if (type == EntityType.MainEntity) {
            return "DynamicFormModel";
        }
        if (type == EntityType.ReportEntity) {
            return "ReportFormModel";
        }
        if (type == EntityType.QueryEntity) {
            return "QueryListModel";
        }
        if (type == EntityType.ReportQueryEntity) {
            return "ReportQueryListModel";
        }
        if (type == EntityType.KMEntity) {
            return "KMModel";
        }
        if (type == EntityType.BalanceEntity) {
            return "BalanceModel";
        }
        if (type == EntityType.LogBillEntity) {
            return "LogBillFormModel";
        }
        if (type == EntityType.WideTableBillEntity) {
            return "WideTableBillFormModel";
        }
        if (type == EntityType.WideTableBaseEntity) {
            return "WideTableBaseFormModel";
        }
        // Every unlisted type, including entry types, ParameterEntity and null, falls back here.
        return "BillFormModel";
    }

    /**
     * 将 ParameterEntity 的 paraType 子类型映射为参数类 modelType。
     */
    private String resolveModelTypeForParameter(RequirementEntity root) {
        // paraType is compared case-sensitively.
        String paraType = root.getParaType();
        // 应用参数
        if ("application".equals(paraType)) {
            // Only the exact values "application" and "bill" select their own models.
            return "ParameterFormModel_application";
        }
        // 单据参数
        if ("bill".equals(paraType)) {
            return "ParameterFormModel_bill";
        }
        // Any other paraType, including null, yields the public parameter model.
        return "ParameterFormModel_public";
    }

    /**
     * 根据 modelType 解析默认模板 Number。
     * <p>
     * 仅 BaseFormModel 提供默认模板，其余 modelType 返回 null。
     */
    private String resolveDefaultTemplate(String modelType) {
        // switch on a String throws NullPointerException for null; both model-type resolvers
        // always return non-null.
        switch (modelType) {
            // 基础资料默认模板（bos_basetpl）
            case "BaseFormModel": return "bos_basetpl";
            // Every other model returns null, so the scaffold receives whatever templateNumber was
            // passed, possibly blank.
            default: return null;
        }
    }

    /**
     * 判断 modelType 是否支持分录实体（白名单）。
     *
     * <p>不在白名单内的模型，分录会被忽略。</p>
     */
    private boolean supportsEntry(String modelType) {
        // Whitelist of model types that accept entries; anything else, such as "ReportFormModel"
        // or the parameter models, makes createMetadata drop all entries.
        switch (modelType) {
            case "BillFormModel":
            case "BaseFormModel":
            case "DynamicFormModel":
            case "KMModel":
            case "LogBillFormModel":
            case "MobileBillFormModel":
            case "WideTableBillFormModel":
            case "WideTableBaseFormModel":
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断 EntityType 是否为分录类节点（EntryEntity / SubEntryEntity / TreeEntryEntity / TreeSubEntryEntity）。
     */
    private boolean isEntryType(EntityType type) {
        // Only these four types can be attached under a parent in executePlan; every other type
        // becomes a root.
        return type == EntityType.EntryEntity
            || type == EntityType.SubEntryEntity
            || type == EntityType.TreeEntryEntity
            || type == EntityType.TreeSubEntryEntity;
    }

    /**
     * 解析实体表名：必须显式指定，超长时截断。
     */
    private String resolveTableName(RequirementEntity entity) {
        // Same rule as resolveTableNameForRoot: null or blank throws, otherwise the name is
        // trimmed and cut to 25 characters.
        String t = entity.getTableName();
        if (t != null && !t.trim().isEmpty()) return truncateTableName(t.trim());
        throw new IllegalArgumentException(
            String.format(ResManager.loadKDString("[MetadataExecution] 实体 [%1$s] 缺少 tableName，artifact 中必须显式指定", "MetadataExecutionService_17", BOS_DESIGNER_AI),
                    entity.getEntityKey()));
    }

    /**
     * 截断 id/key/列名（最大长度 {@link #MAX_DB_IDENTIFIER}）。
     *
     * @param id 原始标识（可为 null）
     * @return 截断后的标识；null 原样返回
     */
    private String truncateId(String id) {
        // Plain prefix cut with a warning. Example: a 40-character key keeps its first 36
        // characters; keys of 36 or fewer, and null, pass through unchanged.
        if (id != null && id.length() > MAX_DB_IDENTIFIER) {
            LOG.warning("[MetadataExecution] 标识符超" + MAX_DB_IDENTIFIER + "字符，已截断: " + id);
            return id.substring(0, MAX_DB_IDENTIFIER);
        }
        return id;
    }

    /**
     * 截断表名（最大长度 {@link #MAX_TABLE_NAME}）。
     *
     * @param tableName 原始表名（可为 null）
     * @return 截断后的表名；null 原样返回
     */
    private String truncateTableName(String tableName) {
        // Same rule with a 25-character limit. Example: a 30-character table name keeps its first
        // 25 characters.
        if (tableName != null && tableName.length() > MAX_TABLE_NAME) {
            LOG.warning("[MetadataExecution] 表名超" + MAX_TABLE_NAME + "字符，已截断: " + tableName);
            return tableName.substring(0, MAX_TABLE_NAME);
        }
        return tableName;
    }

    /**
     * 将基础资料 number 解析为表单 ID。
     *
     * <p>通过 MetadataDao.getIdByNumber(number, Form) 查询；
     * 查不到或查询异常时返回去空格后的 number。</p>
     *
     * @param basedataNumber 基础资料编号，允许为 null
     * @return 解析到的表单 ID，否则为 basedataNumber；为空时返回 null
     */
    private String resolveBaseEntityId(String basedataNumber) {
        // Blank input yields null rather than an empty string.
        if (basedataNumber == null || basedataNumber.trim().isEmpty()) {
            return null;
        }
        try {
            // The trimmed number is resolved to a form id; a blank id counts as not found.
            String formId = MetadataDao.getIdByNumber(basedataNumber.trim(), MetaCategory.Form);
            if (formId != null && !formId.trim().isEmpty()) {
                return formId.trim();
            }
        } catch (Exception e) {
            // A lookup failure is only logged and falls through to the number itself.
            LOG.warning("[MetadataExecutionService] resolveBaseEntityId: 无法通过 number 转 formId, basedataNumber="
                    + basedataNumber + ", " + String.format(ResManager.loadKDString("降级使用 number: %1$s", "MetadataExecutionService_31", BOS_DESIGNER_AI), e.getMessage()));
        }
        // Not found and failure both fall back to the trimmed number.
        return basedataNumber.trim();
    }

    /**
     * 为分录/子分录生成实体 Key，保证同一父级下多个分录 Key 不重复。
     *
     * @param formKey  父级 Key（如 "entity_abc"）
     * @param entrySeq 分录序号（第一个为 1，第二个为 2，以此类推）
     * @return 分录实体 Key，如 "entity_abc_e"、"entity_abc_e2"
     */
    private String resolveEntryEntityKey(String formKey, int entrySeq) {
        // 第一个拼接 "_e"，第二个拼接 "_e2"，以此类推
        String suffix = entrySeq <= 1 ? "_e" : ("_e" + entrySeq);
        // Example: ("entity_abc", 1) → "entity_abc_e"; ("entity_abc", 3) → "entity_abc_e3";
        // sequences of 0 or less also get "_e". The result is cut to 36 characters.
        return truncateId(formKey + suffix);
    }

    /**
     * 在 FormMetadata 的 FieldAp 节点中查找首个表头字段（非 EntryFieldAp）的 parentId（不等于 formId），
     * 即表头字段面板的 ID。若找不到则回退到 formId。
     */
    private String findHeaderPanelId(FormMetadata formMeta, String formId) {
        // The header panel is found only through existing template controls; a template without
        // header fields falls back to formId.
        List items = formMeta.getItems();
        if (items == null) {
            return formId;
        }
        for (Object item : items) {
            // EntryFieldAp is excluded so an entry column's parent is never taken for the header
            // panel.
            if (item instanceof FieldAp && !(item instanceof EntryFieldAp)) {
                String pid = ((FieldAp) item).getParentId();
                // A field sitting directly on the form is skipped; the first other parent is taken
                // as the panel.
                if (pid != null && !pid.equals(formId)) {
                    LOG.info("[MetadataExecution] 找到表头面板ID: " + pid);
                    return pid;
                }
            }
        }
        return formId;
    }

    /**
     * 在 FormMetadata 中查找模板预置的 {@link ReportListAp}，返回其 id。
     *
     * @param formMeta 主表单元数据
     * @return ReportListAp 的 id；未找到时返回 null
     */
    private String findReportListApId(FormMetadata formMeta) {
        // null items means no report list control.
        List items = formMeta.getItems();
        if (items == null) {
            return null;
        }
        for (Object item : items) {
            // The first ReportListAp in items order is used.
            if (item instanceof ReportListAp) {
                String id = ((ReportListAp) item).getId();
                LOG.info("[MetadataExecution] 找到 ReportListAp.id: " + id);
                return id;
            }
        }
        return null;
    }

    /**
     * 在 FormMetadata 的 EntryAp 节点中查找首个非空 parentId，
     * 即分录控件挂载的容器。若找不到则回退到 formId。
     */
    private String findEntryContainerId(FormMetadata formMeta, String formId) {
        // null items falls back to the form id.
        List items = formMeta.getItems();
        if (items == null) {
            return formId;
        }
        for (Object item : items) {
            // Any EntryAp with a parent qualifies; the first one in items order defines the
            // container for the reused entry's sub-entries.
            if (item instanceof EntryAp) {
                String pid = ((EntryAp) item).getParentId();
                if (pid != null) {
                    LOG.info("[MetadataExecution] 找到分录容器ID: " + pid);
                    return pid;
                }
            }
        }
        // formId when no template EntryAp has a parent.
        return formId;
    }

    /**
     * 在 EntityMetadata 中查找模板预置的分录实体（非子分录）。
     *
     * <p>优先返回 parentId=rootEntityId 的分录；没有时返回第一个分录；模板无分录时返回 null。</p>
     */
    private EntryEntity findTemplateEntryEntity(EntityMetadata entityMeta, String rootEntityId) {
        // null items means no template entry.
        List items = entityMeta.getItems();
        if (items == null) {
            return null;
        }
        // 优先精确匹配 parentId=rootEntityId
        EntryEntity fallback = null;
        for (Object item : items) {
            // Sub-entries are excluded; only top-level entry entities are candidates.
            if (item instanceof EntryEntity && !(item instanceof SubEntryEntity)) {
                EntryEntity ee = (EntryEntity) item;
                String pid = ee.getParentId();
                // A direct child of the root entity is returned at once; otherwise the first entry
                // seen is kept as a fallback.
                if (rootEntityId.equals(pid)) {
                    LOG.info("[MetadataExecution] 找到模板默认分录(精确匹配): key="
                            + ee.getKey() + ", id=" + ee.getId() + ", parentId=" + pid);
                    return ee;
                }
                // 记录第一个候选，作为精确匹配失败时的降级方案
                if (fallback == null) {
                    fallback = ee;
                }
            }
        }
        if (fallback != null) {
            LOG.info("[MetadataExecution] 找到模板默认分录(宽松匹配): key="
                    + fallback.getKey() + ", id=" + fallback.getId()
                    + ", parentId=" + fallback.getParentId() + " (rootEntityId=" + rootEntityId + ")");
        } else {
            LOG.info("[MetadataExecution] 模板中无默认分录，将新建分录");
        }
        // null means every requirement entry goes through the regular creation path.
        return fallback;
    }

    /**
     * 解析根实体（主实体）的表名（必须显式指定）。
     */
    private String resolveTableNameForRoot(RequirementEntity root) {
        String t = root.getTableName();
        // The root table name is required; it is trimmed and cut to 25 characters.
        if (t != null && !t.trim().isEmpty()) return truncateTableName(t.trim());
        // Thrown before the scaffold is created, so nothing needs cleanup.
        throw new IllegalArgumentException(
            String.format(ResManager.loadKDString("[MetadataExecution] 主实体 [%1$s] 缺少 tableName，artifact 中必须显式指定（规则：tk_{formKey}）", "MetadataExecutionService_19", BOS_DESIGNER_AI),
                    root.getEntityKey()));
    }

    /**
     * 为父分录追加子分录实体及其控件、字段。
     *
     * @param entryReq         父分录实体需求
     * @param parentEntryId    父分录在元数据中的实体 ID
     * @param subEntryMap      需求实体ID→子分录列表映射
     * @param entityMeta       实体元数据（子分录实体追加到 items）
     * @param formMeta         表单控件树（子分录控件注册到此）
     * @param entryContainerId 子分录控件挂载的容器ID
     */
    private void appendSubEntries(RequirementEntity entryReq, String parentEntryId,
                                  Map<String, List<RequirementEntity>> subEntryMap,
                                  EntityMetadata entityMeta,
                                  FormMetadata formMeta,
                                  String entryContainerId) {
        // Sub-entries are looked up by the parent entry's requirement id; none means the loop does
        // nothing.
        List<RequirementEntity> subReqList = subEntryMap.containsKey(entryReq.getId())
                ? subEntryMap.get(entryReq.getId()) : Collections.<RequirementEntity>emptyList();

        // 子分录 Key = {parentEntryKey}_e / _e2 ...，其中 parentEntryKey = {父分录Key}_e
        String parentEntryKey = resolveEntryEntityKey(truncateId(entryReq.getEntityKey()), 1);

        // subSeq numbers sub-entries from 1 to build unique keys.
        int subSeq = 0;
        for (RequirementEntity subReq : subReqList) {
            subSeq++;
            // Fresh id per sub-entry, reused as control id and as parent of its fields.
            String subEntryId = Uuid8.generateShortUuid();
            // Keys are derived, not taken from the requirement: parent entry key "items" gives
            // base "items_e", then sub-entries "items_e_e", "items_e_e2" and so on. The
            // sub-entry's own entityKey only appears in error messages.
            String subKey = resolveEntryEntityKey(parentEntryKey, subSeq);

            SubEntryEntity subEntryItem;
            // TreeSubEntryEntity for tree sub-entries, SubEntryEntity otherwise; both are filled
            // the same way below.
            if (subReq.getType() == EntityType.TreeSubEntryEntity) {
                subEntryItem = new TreeSubEntryEntity();
            } else {
                subEntryItem = new SubEntryEntity();
            }
            subEntryItem.setId(subEntryId);
            subEntryItem.setKey(subKey);
            subEntryItem.setName(ls(subReq.getDisplayName()));

            String rawSubTable = subReq.getTableName();
            // A blank sub-entry tableName throws IllegalArgumentException, aborting the root
            // before anything is saved.
            if (rawSubTable == null || rawSubTable.trim().isEmpty()) {
                throw new IllegalArgumentException(
                    String.format(ResManager.loadKDString("[MetadataExecution] 子分录实体 [%1$s] 缺少 tableName，artifact 中必须显式指定", "MetadataExecutionService_21", BOS_DESIGNER_AI),
                            subReq.getEntityKey()));
            }
            subEntryItem.setTableName(truncateTableName(rawSubTable.trim()));
            subEntryItem.setParentId(parentEntryId);

            subEntryItem.setParentEntryId(parentEntryId);

            // Appended at the end of items, after the parent entry and its fields; parentId and
            // parentEntryId both point at the parent entry's metadata id.
            entityMeta.getItems().add(subEntryItem);

            // Card sub-entries get the SubCardEntryAp chain instead of a grid control.
            if (subReq.isCardEntry()) {
                // The card chain is placed in the same container as the parent entry.
                String rowApId = createSubCardEntryFormControls(formMeta, subEntryId,
                        subEntryItem.getKey(), subReq.getDisplayName(),
                        entryContainerId, parentEntryId);
                for (RequirementField rf : safeFields(subReq)) {
                    Field<?> f = createField(rf, subEntryId);
                    if (f != null) {
                        entityMeta.getItems().add(f);
                        addCardFieldAp(formMeta, f, rowApId);
                    }
                }
                // continue skips grid-control creation for card sub-entries.
                continue;
            }

            // The grid control shares the sub-entry id, as top-level entries do.
            EntryAp subEntryAp = new EntryAp();
            subEntryAp.setId(subEntryId);
            subEntryAp.setKey(subEntryItem.getKey());
            subEntryAp.setEntryId(subEntryId);
            subEntryAp.setName(subEntryItem.getName());
            // Placed in the container passed in, beside the parent entry control rather than
            // inside it.
            subEntryAp.setParentId(entryContainerId);

            // Added after the parent's controls, so the sub-entry grid follows its parent in items
            // order.
            formMeta.getItems().add(subEntryAp);

            for (RequirementField rf : safeFields(subReq)) {
                Field<?> f = createField(rf, subEntryId);
                if (f != null) {
                    entityMeta.getItems().add(f);
                    // Fields are parented to the sub-entry id, which is also its EntryAp id.
                    addFieldAp(formMeta, f, subEntryId, true);
                }
            }
        }
    }


    /**
     * 返回实体中非 pending 状态的字段；字段列表为 null 时返回空列表。
     */
    private List<RequirementField> safeFields(RequirementEntity entity) {
        // Always returns a new list, never the entity's own, so callers cannot change the
        // requirement through it.
        List<RequirementField> fields = entity.getFields();
        if (fields == null) {
            return Collections.emptyList();
        }
        // 跳过 status=pending 的字段（待确认，仅展示，不提交）
        List<RequirementField> result = new ArrayList<>();
        for (RequirementField f : fields) {
            // Only PENDING is excluded; fields with a null status are kept.
            if (f.getStatus() != ItemStatus.PENDING) {
                result.add(f);
            }
        }
        // Order is the requirement's field order.
        return result;
    }

    /**
     * 构造 {@link LocaleString}；text 为 null 时以空串作为值。
     */
    private LocaleString ls(String text) {
        LocaleString locale = new LocaleString();
        // A null text becomes an empty name.
        if (text == null) {
            text = "";
        }
        // The text is stored through setLocaleValue on a fresh LocaleString.
        locale.setLocaleValue(text);
        return locale;
    }

    /**
     * 安全取字符串，空值返回 fallback。
     */
    private String safe(String value, String fallback) {
        // Only null and "" trigger the fallback; a whitespace-only value is returned as it is.
        return (value != null && !value.isEmpty()) ? value : fallback;
    }

    /**
     * 全量 Artifact 前置校验：BaseEntity 数量/父实体约束 + templateNumber 联动约束。
     * 包含：
     * 1) BaseEntity 数量 ≤ 1
     * 2) BaseEntity 不应有 parentEntityId
     * 3) templateNumber 在基础资料模板集合内 → artifact 必须包含 BaseEntity
     */
    private void validateBasedataConstraints(List<RequirementEntity> entities, String templateNumber) {
        // Runs over the raw entity list before grouping, skipping pending entities just as
        // grouping does.
        int baseCount = 0;
        for (RequirementEntity e : entities) {
            if (e.getStatus() == ItemStatus.PENDING) {
                continue;
            }
            if (e.getType() == EntityType.BaseEntity) {
                baseCount++;
                String pid = e.getParentEntityId();
                // A base-data entity with a non-blank parentEntityId throws at once, before the
                // count is checked.
                if (pid != null && !pid.trim().isEmpty()) {
                    throw new IllegalArgumentException(
                            String.format(ResManager.loadKDString("BaseEntity 不能有 parentEntityId（基础资料无父实体关联）：entityKey=%1$s", "MetadataExecutionService_32", BOS_DESIGNER_AI),
                                    e.getEntityKey()));
                }
            }
        }
        // Example: two non-pending BaseEntity items → an exception naming 2; executePlan throws
        // and no root is created.
        if (baseCount > 1) {
            throw new IllegalArgumentException(
                    String.format(ResManager.loadKDString("基础资料 artifact 最多允许 1 个 BaseEntity，当前包含 %1$s 个", "MetadataExecutionService_33", BOS_DESIGNER_AI), baseCount));
        }
        // With a base-data template the artifact must hold a BaseEntity; a null or other template
        // skips this rule.
        if (BASE_DATA_TEMPLATES.contains(templateNumber) && baseCount == 0) {
            throw new IllegalArgumentException(
                    String.format(ResManager.loadKDString("templateNumber=%1$s 是基础资料模板，artifact 必须包含 BaseEntity 根实体", "MetadataExecutionService_34", BOS_DESIGNER_AI), templateNumber));
        }
    }

    // ==================== 结果组装辅助方法 ====================

    /**
     * 构建整体结果（汇总所有实体级结果项）。
     *
     * @param entityResults 逐实体结果列表
     * @return 整体结果 Map：含 entityResults / totalCount / successCount / failedCount / success
     */
    private Map<String, Object> buildOverallResult(List<Map<String, Object>> entityResults) {
        int success = 0;
        int failed = 0;
        for (Map<String, Object> r : entityResults) {
            // Anything but Boolean.TRUE counts as failed, so successCount + failedCount always
            // equals totalCount.
            if (Boolean.TRUE.equals(r.get("success"))) {
                success++;
            } else {
                failed++;
            }
        }

        // Example: three entity results with one failure → totalCount 3, successCount 2,
        // failedCount 1, success false.
        Map<String, Object> result = new LinkedHashMap<>();
        // 逐实体结果
        result.put("entityResults", entityResults);
        // 总实体数
        result.put("totalCount", entityResults.size());
        // 成功实体数
        result.put("successCount", success);
        // 失败实体数
        result.put("failedCount", failed);
        // 失败数为 0 时为 true
        result.put("success", failed == 0);
        // An empty list gives all counts 0 and success true.
        return result;
    }

    /**
     * 从 saveResult 中提取指定阶段的结果，合并到 entityResult；有失败时追加 warning。
     *
     * @param entityResult entity 级返回值，追加 {phaseKey} 字段
     * @param warnings     warnings 列表，追加 "{phaseLabel}添加部分失败(x/y成功)" 描述
     * @param saveResult   createMetadata 返回的 result Map
     * @param phaseKey     saveResult 中的键，如 "operationsResult"
     * @param phaseLabel   标签，如 "操作"
     */
    @SuppressWarnings("unchecked")
    private void forwardPhaseResult(Map<String, Object> entityResult, List<String> warnings,
                                     Map<String, Object> saveResult,
                                     String phaseKey, String phaseLabel) {
        // An absent phase leaves no key and no warning.
        if (!saveResult.containsKey(phaseKey)) {
            return;
        }
        // The phase result is forwarded unchanged into the entity result.
        Map<String, Object> phaseResult = (Map<String, Object>) saveResult.get(phaseKey);
        entityResult.put(phaseKey, phaseResult);
        // Missing counters read as 0, so a phase without "failed" never produces a warning.
        int phaseFailed = phaseResult.get("failed") != null ? (Integer) phaseResult.get("failed") : 0;
        int phaseTotal = phaseResult.get("total") != null ? (Integer) phaseResult.get("total") : 0;
        if (phaseFailed > 0) {
            // The rules phase holds a Boolean under "success" and its count under "successCount".
            Object successCount = phaseResult.containsKey("successCount") ? phaseResult.get("successCount") : phaseResult.get("success");
            int phaseSuccess = successCount instanceof Integer ? (Integer) successCount : 0;
            StringBuilder sb = new StringBuilder();
            // Example: an operations phase with success 3 of total 4 produces the operations label
            // followed by the localized partial-failure text with 3 and 4 filled in.
            sb.append(phaseLabel).append(String.format(ResManager.loadKDString("添加部分失败(%1$s/%2$s成功)", "MetadataExecutionService_35", BOS_DESIGNER_AI), phaseSuccess, phaseTotal));
            // When present, the error list is appended after a colon.
            if (phaseResult.containsKey("errors")) {
                List<String> phaseErrors = (List<String>) phaseResult.get("errors");
                sb.append(": ").append(phaseErrors);
            }
            // One warning line per failing phase.
            warnings.add(sb.toString());
        }
    }

    // ==================== Phase5: 追加操作（内部方法）====================

    /**
     * Phase5: 逐个追加操作（Operations）到已建单的表单。
     *
     * <p>通过 {@link MetaOperationService#addOperation(OperationAddParam)} 逐个追加。
     * 单个操作追加失败不影响其他操作继续执行。
     *
     * @param formNumber 表单编号
     * @param operations 操作列表
     * @return 操作追加结果 Map：包含 total/success/failed/errors/addedKeys
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> appendOperations(String formNumber, List<RequirementOperation> operations) {
        // Counters, added keys and error texts together build the result map below.
        Map<String, Object> result = new LinkedHashMap<>();
        int total = 0;
        int success = 0;
        int failed = 0;
        List<String> errors = new ArrayList<>();
        List<String> addedKeys = new ArrayList<>();

        for (RequirementOperation op : operations) {
            // 跳过 status=pending 的操作（待确认，仅展示，不提交）
            if (op.getStatus() != null && op.getStatus() == ItemStatus.PENDING) {
                continue;
            }
            total++;
            try {
                // Each operation is built and added on its own; a failure result or an exception
                // counts as failed and the loop continues.
                OperationAddParam param = buildOperationAddParam(formNumber, op);
                OperationAddResult addResult = MetaOperationService.addOperation(param);
                if (addResult.isSuccess()) {
                    success++;
                    // addedKeys lists operation keys in the order they succeeded.
                    addedKeys.add(op.getOperationKey());
                    LOG.info("[Phase5] Operation added: " + op.getOperationKey());
                } else {
                    failed++;
                    // Error entries read "key: message".
                    errors.add(op.getOperationKey() + ": " + addResult.getMessage());
                    LOG.warning("[Phase5] Operation failed: " + op.getOperationKey() + " - " + addResult.getMessage());
                }
            } catch (Exception e) {
                failed++;
                errors.add(op.getOperationKey() + ": " + e.getMessage());
                LOG.warning("[Phase5] Operation failed: " + op.getOperationKey() + " - " + e.getMessage());
            }
        }

        // total always equals success + failed; the optional lists are added only when non-empty.
        result.put("total", total);
        result.put("success", success);
        result.put("failed", failed);
        if (!addedKeys.isEmpty()) {
            result.put("addedKeys", addedKeys);
        }
        if (!errors.isEmpty()) {
            result.put("errors", errors);
        }
        return result;
    }

    /**
     * 从 {@link RequirementOperation} 构造 {@link OperationAddParam}。
     *
     * @param formNumber 表单编号
     * @param op         操作定义
     * @return OperationAddParam 实例
     */
    private OperationAddParam buildOperationAddParam(String formNumber, RequirementOperation op) {
        // The form is addressed by number, not by id.
        OperationAddParam param = new OperationAddParam();
        param.setFormNumber(formNumber);
        param.setOperationKey(op.getOperationKey());
        // The name falls back to the operation key; the operation type set next falls back to
        // "donothing".
        param.setOperationName(op.getName() != null ? op.getName() : op.getOperationKey());
        // operationType 默认为 donothing
        param.setOperationType(op.getOperationType() != null ? op.getOperationType() : "donothing");

        // parameter 透传
        if (op.getParameter() != null && !op.getParameter().isEmpty()) {
            // Optional attributes are copied only when non-empty; otherwise the param keeps its
            // own defaults.
            param.setParameter(op.getParameter());
        }
        if (op.getPermissionItemId() != null && !op.getPermissionItemId().isEmpty()) {
            param.setPermissionItemId(op.getPermissionItemId());
        }
        if (op.getPermissionItemName() != null && !op.getPermissionItemName().isEmpty()) {
            param.setPermissionItemName(op.getPermissionItemName());
        }
        if (op.getConfirmMsg() != null && !op.getConfirmMsg().isEmpty()) {
            param.setConfirmMsg(op.getConfirmMsg());
        }
        if (op.getSuccessMsg() != null && !op.getSuccessMsg().isEmpty()) {
            param.setSuccessMsg(op.getSuccessMsg());
        }
        // logEnable is always copied, including false.
        param.setLogEnable(op.isLogEnable());
        return param;
    }

    /**
     * Phase5b: 批量追加操作。组装全部 {@link OperationAddParam} 后调
     * {@link MetaOperationService#addOperationsBatch(String, List)} 一次性落库；
     * 参数构造失败的操作计入 errors/total/failed。
     */
    private Map<String, Object> appendOperationsBatch(String formNumber,
                                                      List<RequirementOperation> operations) {
        // Built params and build errors are kept apart so build failures can be merged into the
        // batch result.
        List<OperationAddParam> params = new ArrayList<>();
        List<String> buildErrors = new ArrayList<>();
        // Pending operations are skipped before building, as in appendOperations.
        for (RequirementOperation op : operations) {
            if (op.getStatus() != null && op.getStatus() == ItemStatus.PENDING) {
                continue;
            }
            try {
                params.add(buildOperationAddParam(formNumber, op));
            } catch (Exception e) {
                // A build failure is recorded with the operation key and kept out of the batch.
                buildErrors.add(op.getOperationKey() + ": " + e.getMessage());
                LOG.warning("[Phase5-Batch] Param build failed: " + op.getOperationKey()
                        + " - " + e.getMessage());
            }
        }
        long batchStart = System.currentTimeMillis();
        // All built params go to one batch call, even when the list is empty because every
        // operation was pending or failed to build.
        Map<String, Object> result = MetaOperationService.addOperationsBatch(formNumber, params);
        LOG.info("[Perf][Phase5-Batch] addOperationsBatch(" + params.size()
                + " ops) cost " + (System.currentTimeMillis() - batchStart) + "ms");
        // Build failures are merged into the batch result afterwards. Example: batch total 5 with
        // failed 1, plus 2 build errors → total 7, failed 3, and two messages appended to errors.
        if (!buildErrors.isEmpty()) {
            @SuppressWarnings("unchecked")
            List<String> errors = (List<String>) result.getOrDefault("errors", new ArrayList<String>());
            // Build errors are added after the service's own errors.
            errors.addAll(buildErrors);
            result.put("errors", errors);
            result.put("total", ((Integer) result.getOrDefault("total", 0)) + buildErrors.size());
            result.put("failed", ((Integer) result.getOrDefault("failed", 0)) + buildErrors.size());
        }
        return result;
    }

    // ==================== Phase6: 追加规则（内部方法）====================

    /**
     * Phase6: 逐个追加规则（Rules）到已建单的表单。
     *
     * <p>通过 {@link MetaRuleService#addRule(RuleAddParam)} 逐个追加。
     * 单个规则追加失败不影响其他规则继续执行。
     *
     * @param formNumber 表单编号
     * @param rules      规则列表
     * @return 规则追加结果 Map：包含 total/success/failed/errors/addedIds
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> appendRules(String formNumber, List<RequirementRule> rules) {
        // Same structure as appendOperations, keyed by rule display name and collecting created
        // rule ids.
        Map<String, Object> result = new LinkedHashMap<>();
        int total = 0;
        int success = 0;
        int failed = 0;
        List<String> errors = new ArrayList<>();
        List<String> addedIds = new ArrayList<>();

        for (RequirementRule rule : rules) {
            // 跳过 status=pending 的规则（待确认，仅展示，不提交）
            if (rule.getStatus() == ItemStatus.PENDING) {
                continue;
            }
            // total counts only non-pending rules.
            total++;
            // 规则显示名称优先用 preDescription，次选 name，兜底固定文本
            String displayName = rule.getPreDescription() != null ? rule.getPreDescription()
                    : rule.getName() != null ? rule.getName() : "Unknown Rule";
            try {
                // The display name computed above prefers preDescription, then name, then a fixed
                // fallback; it only labels log lines and errors.
                RuleAddParam param = buildRuleAddParam(formNumber, rule);
                RuleResult addResult = MetaRuleService.addRule(param);
                if (addResult.isSuccess()) {
                    success++;
                    // addedIds holds the ids returned by the rule service.
                    addedIds.add(addResult.getRuleId());
                    LOG.info("[Phase6] Rule added: " + displayName + " (id=" + addResult.getRuleId() + ")");
                } else {
                    failed++;
                    errors.add(displayName + ": " + addResult.getMessage());
                    LOG.warning("[Phase6] Rule failed: " + displayName + " - " + addResult.getMessage());
                }
            } catch (Exception e) {
                failed++;
                errors.add(displayName + ": " + e.getMessage());
                LOG.warning("[Phase6] Rule failed: " + displayName + " - " + e.getMessage());
            }
        }

        // total always equals success + failed here.
        result.put("total", total);
        result.put("success", success);
        result.put("failed", failed);
        if (!addedIds.isEmpty()) {
            result.put("addedIds", addedIds);
        }
        if (!errors.isEmpty()) {
            result.put("errors", errors);
        }
        return result;
    }

    /**
     * Phase6b: 批量追加规则。组装全部 {@link RuleAddParam} 后调
     * {@link MetaRuleService#addRulesBatch(String, List)} 一次性落库。
     */
    private Map<String, Object> appendRulesBatch(String formNumber,
                                                  List<RequirementRule> rules) {
        // Same split as appendOperationsBatch between built params and build errors.
        List<RuleAddParam> params = new ArrayList<>();
        List<String> buildErrors = new ArrayList<>();
        for (RequirementRule rule : rules) {
            if (rule.getStatus() == ItemStatus.PENDING) {
                continue;
            }
            // Same label fallback as appendRules, used only to tag build errors.
            String displayName = rule.getPreDescription() != null ? rule.getPreDescription()
                    : rule.getName() != null ? rule.getName() : "Unknown Rule";
            try {
                params.add(buildRuleAddParam(formNumber, rule));
            } catch (Exception e) {
                buildErrors.add(displayName + ": " + e.getMessage());
                LOG.warning("[Phase6-Batch] Param build failed: " + displayName
                        + " - " + e.getMessage());
            }
        }
        long batchStart = System.currentTimeMillis();
        // One batch call for all built rules.
        BatchRuleResult batchResult =
                MetaRuleService.addRulesBatch(formNumber, params);
        LOG.info("[Perf][Phase6-Batch] addRulesBatch(" + params.size()
                + " rules) cost " + (System.currentTimeMillis() - batchStart) + "ms");
        if (!buildErrors.isEmpty()) {
            // The batch result's own error list is extended in place, and total and failed count
            // are raised by the number of build failures.
            batchResult.getErrors().addAll(buildErrors);
            batchResult.setTotal(batchResult.getTotal() + buildErrors.size());
            batchResult.setFailedCount(batchResult.getFailedCount() + buildErrors.size());
            // Any build failure forces overall success to false.
            if (batchResult.isSuccess() && !buildErrors.isEmpty()) {
                batchResult.setSuccess(false);
            }
        }
        // 转为 Map 结构返回
        Map<String, Object> result = new LinkedHashMap<>();
        // Flattened to a map with "success" as a Boolean and the count under "successCount",
        // unlike operation results where "success" holds the count.
        result.put("success", batchResult.isSuccess());
        result.put("message", batchResult.getMessage());
        result.put("total", batchResult.getTotal());
        result.put("successCount", batchResult.getSuccessCount());
        result.put("failed", batchResult.getFailedCount());
        result.put("addedIds", batchResult.getAddedIds());
        result.put("errors", batchResult.getErrors());
        return result;
    }

    /**
     * 从 {@link RequirementRule} 构造 {@link RuleAddParam}。
     *
     * <p>ruleType 优先取 rule.getRuleType()，为空时由触发字段推断（formRule / bizRule）。
     *
     * @param formNumber 表单编号
     * @param rule       规则定义
     * @return RuleAddParam 实例
     */
    private RuleAddParam buildRuleAddParam(String formNumber, RequirementRule rule) {
        // The form is addressed by number.
        RuleAddParam param = new RuleAddParam();
        param.setFormNumber(formNumber);

        // 触发字段：优先用 triggerField；为空时取 trigger
        String triggerFieldVal = rule.getTriggerField();
        // An empty triggerField falls back to trigger; the resolved value drives both ruleType
        // inference and the trigger field set later.
        if (triggerFieldVal == null || triggerFieldVal.isEmpty()) {
            triggerFieldVal = rule.getTrigger();
        }

        // ruleType 为空时按触发字段推断
        String ruleType = rule.getRuleType();
        // An explicit ruleType wins; otherwise inferRuleType chooses between "formRule" and
        // "bizRule".
        if (ruleType == null || ruleType.isEmpty()) {
            ruleType = inferRuleType(triggerFieldVal);
        }
        param.setRuleType(ruleType);

        // preDescription 兜底：依次取 name → description → 固定默认值，确保不为空
        String preDescription = rule.getPreDescription();
        if (preDescription == null || preDescription.isEmpty()) {
            preDescription = rule.getName();
        }
        if (preDescription == null || preDescription.isEmpty()) {
            preDescription = rule.getDescription();
        }
        if (preDescription == null || preDescription.isEmpty()) {
            preDescription = "Auto-generated rule";
        }
        // Set after the fallbacks, so it is never empty.
        param.setPreDescription(preDescription);

        // description：依次取 description → note → preDescription
        if (rule.getDescription() != null && !rule.getDescription().isEmpty()) {
            // Description chain: description, then note, then the resolved preDescription, which
            // is never empty, so a description is always set.
            param.setDescription(rule.getDescription());
        } else if (rule.getNote() != null && !rule.getNote().isEmpty()) {
            param.setDescription(rule.getNote());
        } else if (preDescription != null && !preDescription.isEmpty()) {
            param.setDescription(preDescription);
        }

        // preCondition：优先用 preCondition，次选 condition
        String preCondition = rule.getPreCondition();
        // condition is used when preCondition is empty; nothing is set when both are empty.
        if (preCondition == null || preCondition.isEmpty()) {
            preCondition = rule.getCondition();
        }
        if (preCondition != null && !preCondition.isEmpty()) {
            param.setPreCondition(preCondition);
        }

        // The trigger field is set only when non-empty.
        if (triggerFieldVal != null && !triggerFieldVal.isEmpty()) {
            param.setTriggerField(triggerFieldVal);
        }

        // TrueActions：优先用 trueActions(List)，次选 action(String)
        if (rule.getTrueActions() != null && !rule.getTrueActions().isEmpty()) {
            // 归一化小写键名为大写键名
            // List actions win over the single action string; they are copied with key names
            // normalized.
            param.setTrueActions(normalizeActionKeys(rule.getTrueActions()));
        } else if (rule.getAction() != null && !rule.getAction().isEmpty()) {
            // String 格式：根据 ruleType 包装
            List<Map<String, Object>> trueActions = parseActionToList(rule.getAction(), ruleType);
            // An empty parsed list leaves TrueActions unset.
            if (!trueActions.isEmpty()) {
                param.setTrueActions(trueActions);
            }
        }

        // FalseActions（条件为假时的动作）
        if (rule.getFalseActions() != null && !rule.getFalseActions().isEmpty()) {
            // False actions accept only the list form.
            param.setFalseActions(normalizeActionKeys(rule.getFalseActions()));
        }

        // 默认启用
        param.setEnabled(true);

        if (rule.getMountPoint() != null && !rule.getMountPoint().isEmpty()) {
            // mountPoint is copied only when non-empty; every rule is enabled just above.
            param.setMountPoint(rule.getMountPoint());
        }

        return param;
    }

    /**
     * 归一化 Action Map 中的键名（目标键不存在时才改名）：
     * actionType→ActionType、expression→Expression、description→Description、fields→Fields；
     * Fields 为字符串列表时转换为 [{"Id": 字段}] 形式。
     */
    private List<Map<String, Object>> normalizeActionKeys(List<Map<String, Object>> actions) {
        // The output keeps the order and count of the input actions.
        List<Map<String, Object>> normalized = new ArrayList<>(actions.size());
        for (Map<String, Object> action : actions) {
            // Each action is copied, so the requirement's own maps are never modified.
            Map<String, Object> normalizedAction = new LinkedHashMap<>(action);
            // A lower-case key is renamed only when the capitalized key is absent. Example:
            // {"actionType":"A","ActionType":"B"} keeps both keys unchanged.
            if (normalizedAction.containsKey("actionType") && !normalizedAction.containsKey("ActionType")) {
                normalizedAction.put("ActionType", normalizedAction.remove("actionType"));
            }
            if (normalizedAction.containsKey("expression") && !normalizedAction.containsKey("Expression")) {
                normalizedAction.put("Expression", normalizedAction.remove("expression"));
            }
            if (normalizedAction.containsKey("description") && !normalizedAction.containsKey("Description")) {
                normalizedAction.put("Description", normalizedAction.remove("description"));
            }
            if (normalizedAction.containsKey("fields") && !normalizedAction.containsKey("Fields")) {
                normalizedAction.put("Fields", normalizedAction.remove("fields"));
            }
            // 字符串列表形式的 Fields 转为 [{"Id": ...}]
            Object fieldsObj = normalizedAction.get("Fields");
            // After renaming, a Fields list of strings becomes a list of {"Id": value} maps.
            // Example: ["qty","price"] → [{"Id":"qty"},{"Id":"price"}].
            if (fieldsObj instanceof List) {
                List<?> fieldsList = (List<?>) fieldsObj;
                // Only the first element's type is checked; String.valueOf then converts every
                // element.
                if (!fieldsList.isEmpty() && fieldsList.get(0) instanceof String) {
                    List<Map<String, Object>> fieldMaps = new ArrayList<>(fieldsList.size());
                    for (Object field : fieldsList) {
                        Map<String, Object> fieldMap = new LinkedHashMap<>();
                        fieldMap.put("Id", String.valueOf(field));
                        fieldMaps.add(fieldMap);
                    }
                    normalizedAction.put("Fields", fieldMaps);
                }
            }
            // Lists already made of maps are left as they are.
            normalized.add(normalizedAction);
        }
        return normalized;
    }

    /**
     * 根据触发字段推断规则类型：
     * <ul>
     *   <li>包含 change / validate / show / hide / lock / unlock / visible → formRule</li>
     *   <li>其他（含为空） → bizRule</li>
     * </ul>
     *
     * @param trigger 触发字段
     * @return 推断的规则类型
     */
    private String inferRuleType(String trigger) {
        // A null or empty trigger gives "bizRule".
        if (trigger == null || trigger.isEmpty()) {
            return "bizRule";
        }
        // toLowerCase without an explicit locale uses the JVM default locale.
        String lower = trigger.toLowerCase();
        // Substring match: "onChange" or "amount_validate" → "formRule", while "amount" or "qty" →
        // "bizRule". Any trigger containing "unlock" already contains "lock".
        if (lower.contains("change") || lower.contains("validate")
                || lower.contains("show") || lower.contains("hide")
                || lower.contains("lock") || lower.contains("unlock")
                || lower.contains("visible")) {
            return "formRule";
        }
        return "bizRule";
    }

    /**
     * 解析动作字符串并包装为 List&lt;Map&gt;。
     *
     * <p>以 "[" 开头且为合法 JSON 数组时直接返回解析结果；否则按 ruleType 包装：
     * <ul>
     *   <li>formRule → 按关键字推断 ActionType（Lock/Unlock/Show/Hide，默认 LockFieldAction），原始文本保存到 Description</li>
     *   <li>其他 → FormulaAction，原始文本同时写入 Expression 与 Description</li>
     * </ul>
     *
     * @param action   动作字符串
     * @param ruleType 规则类型（formRule / bizRule）
     * @return 动作列表
     */
    private List<Map<String, Object>> parseActionToList(String action, String ruleType) {
        // Text actions yield a single-element list; JSON input yields the parsed list.
        List<Map<String, Object>> actions = new ArrayList<>();

        // 检查是否已经是 JSON 数组格式
        if (action.trim().startsWith("[")) {
            // Text starting with "[" after trimming is first tried as a JSON array of objects;
            // parsed actions are returned as they are, without normalizeActionKeys.
            try {
                return objectMapper.readValue(action,
                        objectMapper.getTypeFactory().constructCollectionType(List.class, Map.class));
            } catch (Exception e) {
                // A parse failure is not an error: the text falls through and is wrapped as one
                // action.
                LOG.info("[Phase6] Action is not valid JSON array, treating as simple text");
            }
        }

        // 简单文本：根据 ruleType 包装
        Map<String, Object> actionMap = new LinkedHashMap<>();
        // Form rules infer the action type from English keywords or their localized forms; the raw
        // text goes to Description only.
        if ("formRule".equals(ruleType)) {
            String lower = action.toLowerCase();
            // unlock 包含 lock，需先判断
            if (lower.contains("unlock") || lower.contains(ResManager.loadKDString("解锁", "MetadataExecutionService_37", BOS_DESIGNER_AI))) {
                // Unlock is tested first because "unlock" also contains "lock". Example: "unlock
                // price" → UnlockFieldAction, "lock price" → LockFieldAction, "show remark" →
                // ShowFieldAction.
                actionMap.put("ActionType", "UnlockFieldAction");
            } else if (lower.contains("lock") || lower.contains(ResManager.loadKDString("锁定", "MetadataExecutionService_36", BOS_DESIGNER_AI))) {
                // Order also settles mixed text: "lock and show" matches lock first.
                actionMap.put("ActionType", "LockFieldAction");
            } else if (lower.contains("show") || lower.contains(ResManager.loadKDString("显示", "MetadataExecutionService_38", BOS_DESIGNER_AI))) {
                actionMap.put("ActionType", "ShowFieldAction");
            } else if (lower.contains("hide") || lower.contains(ResManager.loadKDString("隐藏", "MetadataExecutionService_39", BOS_DESIGNER_AI))) {
                actionMap.put("ActionType", "HideFieldAction");
            } else {
                // 无法推断动作类型时默认为 LockFieldAction
                actionMap.put("ActionType", "LockFieldAction");
            }
            // The original text is kept so the action stays readable.
            actionMap.put("Description", action);
        } else {
            // bizRule 或其他：FormulaAction + Expression，并在 Description 中保留原始文本
            actionMap.put("ActionType", "FormulaAction");
            // Other rule types get one FormulaAction whose Expression and Description are both the
            // raw text. Example: "qty * price" → {ActionType: FormulaAction, Expression: "qty *
            // price", Description: "qty * price"}.
            actionMap.put("Expression", action);
            actionMap.put("Description", action);
        }

        actions.add(actionMap);
        return actions;
    }

    // ==================== Phase7: 追加属性设置（内部方法）====================

    /**
     * Phase7: 追加属性设置（PropertySettings）到已建单的表单。
     *
     * <p>通过 {@link MetaPropertyService} 和 {@link ComplexPropertyService} 逐个修改属性。
     * 单个设置失败不影响其他设置继续执行。
     *
     * @param formNumber         表单编号
     * @param propertySettings   属性设置列表
     * @return 属性设置结果 Map：包含 total/success/failed/errors/appliedElements
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> appendPropertySettings(String formNumber,
                                                       List<RequirementPropertySetting> propertySettings) {
        // Same counters and result shape as appendOperations, with appliedElements listing element
        // keys that succeeded.
        Map<String, Object> result = new LinkedHashMap<>();
        int total = 0;
        int success = 0;
        int failed = 0;
        List<String> errors = new ArrayList<>();
        List<String> appliedElements = new ArrayList<>();

        for (RequirementPropertySetting setting : propertySettings) {
            // 跳过 status=pending 的属性设置（待确认，仅展示，不提交）
            if (setting.getStatus() == ItemStatus.PENDING) {
                continue;
            }
            // total counts non-pending settings only.
            total++;
            try {
                // Each setting is applied on its own; a failed PropertyResult or an exception
                // counts as failed and the loop continues.
                PropertyResult propResult = applyPropertySetting(formNumber, setting);
                if (propResult.isSuccess()) {
                    success++;
                    // Element keys are recorded in the order they succeeded.
                    appliedElements.add(setting.getElementKey());
                    LOG.info("[Phase7] PropertySetting applied: elementKey=" + setting.getElementKey()
                            + ", settingType=" + setting.getSettingType());
                } else {
                    failed++;
                    errors.add(setting.getElementKey() + ": " + propResult.getMessage());
                    LOG.warning("[Phase7] PropertySetting failed: " + setting.getElementKey()
                            + " - " + propResult.getMessage());
                }
            } catch (Exception e) {
                failed++;
                errors.add(setting.getElementKey() + ": " + e.getMessage());
                LOG.warning("[Phase7] PropertySetting failed: " + setting.getElementKey()
                        + " - " + e.getMessage());
            }
        }

        result.put("total", total);
        result.put("success", success);
        result.put("failed", failed);
        if (!appliedElements.isEmpty()) {
            result.put("appliedElements", appliedElements);
        }
        if (!errors.isEmpty()) {
            result.put("errors", errors);
        }
        return result;
    }

    /**
     * 根据 {@link RequirementPropertySetting} 的 settingType 调用对应的 Service 方法。
     *
     * @param formNumber  表单编号
     * @param setting     属性设置定义
     * @return PropertyResult 执行结果
     */
    private PropertyResult applyPropertySetting(String formNumber, RequirementPropertySetting setting) {
        String settingType = setting.getSettingType();
        String elementKey = setting.getElementKey();
        // properties is used as given; the keyed cases read one entry from it and return a fail
        // result when that entry has the wrong type.
        Map<String, Object> properties = setting.getProperties();

        // settingType 为空时默认为 simple
        if (settingType == null || settingType.isEmpty()) {
            // A blank settingType means "simple".
            settingType = "simple";
        }

        // Matching is case-insensitive, so "RefProps" and "refprops" both reach the refprops case.
        switch (settingType.toLowerCase()) {
            case "simple":
                // 简单属性：直接调用 MetaPropertyService.setProperties
                return MetaPropertyService.setProperties(formNumber, elementKey, properties);

            // features, filter, defvaluedesign and instantsync pass the whole properties map to
            // their service methods.
            case "features":
                // 调用 ComplexPropertyService.setFeatures
                return ComplexPropertyService.setFeatures(formNumber, elementKey, properties);

            case "filter":
                // 过滤条件：调用 ComplexPropertyService.setFilter
                return ComplexPropertyService.setFilter(formNumber, elementKey, properties);

            // Keyed cases use a single property. Example: {"RefProps": "a,b"} calls setRefProps
            // with "a,b"; a non-string value returns a fail result without calling the service.
            case "refprops":
                // 调用 ComplexPropertyService.setRefProps
                Object refProps = properties.get("RefProps");
                if (refProps instanceof String) {
                    return ComplexPropertyService.setRefProps(formNumber, elementKey, (String) refProps);
                }
                return PropertyResult.fail(ResManager.loadKDString("RefProps 属性必须是字符串类型", "MetadataExecutionService_40", BOS_DESIGNER_AI));

            case "displayprop":
                // 显示属性：调用 ComplexPropertyService.setDisplayProp
                Object displayProp = properties.get("DisplayProp");
                if (displayProp instanceof String) {
                    return ComplexPropertyService.setDisplayProp(formNumber, elementKey, (String) displayProp);
                }
                return PropertyResult.fail(ResManager.loadKDString("DisplayProp 属性必须是字符串类型", "MetadataExecutionService_41", BOS_DESIGNER_AI));

            case "comboitems":
                // 下拉值设置：调用 ComplexPropertyService.setComboItems
                Object items = properties.get("Items");
                if (items instanceof List) {
                    return ComplexPropertyService.setComboItems(formNumber, elementKey, (List) items);
                }
                return PropertyResult.fail(ResManager.loadKDString("Items 属性必须是列表类型", "MetadataExecutionService_42", BOS_DESIGNER_AI));

            // Two accepted forms: a MustInputCondition map goes to the condition setter, otherwise
            // a plain MustInput value is set as a simple property; with neither present the result
            // is a fail.
            case "mustinput":
                // 必填条件：调用 ComplexPropertyService.setMustInputCondition
                Object condition = properties.get("MustInputCondition");
                if (condition instanceof Map) {
                    return ComplexPropertyService.setMustInputCondition(formNumber, elementKey, (Map) condition);
                }
                // 或者直接设置简单的 MustInput 属性
                if (properties.containsKey("MustInput")) {
                    // Only MustInput is forwarded; other entries in properties are ignored on this
                    // path.
                    Map<String, Object> simpleProps = new LinkedHashMap<>();
                    simpleProps.put("MustInput", properties.get("MustInput"));
                    return MetaPropertyService.setProperties(formNumber, elementKey, simpleProps);
                }
                return PropertyResult.fail(ResManager.loadKDString("MustInputCondition 必须是 Map 类型，或提供 MustInput 属性", "MetadataExecutionService_43", BOS_DESIGNER_AI));

            // Form-level settings such as permission, business and networkcontrol ignore
            // elementKey.
            case "permission":
                // 权限控制：调用 ComplexPropertyService.setPermissionControl（不需要 elementKey）
                return ComplexPropertyService.setPermissionControl(formNumber, properties);

            case "business":
                // 业务控制：调用 ComplexPropertyService.setBusinessControl
                return ComplexPropertyService.setBusinessControl(formNumber, properties);

            case "defvaluedesign":
                // 调用 ComplexPropertyService.setDefValueDesign
                return ComplexPropertyService.setDefValueDesign(formNumber, elementKey, properties);

            case "editsearchprop":
                // 调用 ComplexPropertyService.setEditSearchProp
                Object editSearchProp = properties.get("EditSearchProp");
                if (editSearchProp instanceof String) {
                    return ComplexPropertyService.setEditSearchProp(formNumber, elementKey, (String) editSearchProp);
                }
                return PropertyResult.fail(ResManager.loadKDString("EditSearchProp 属性必须是字符串类型", "MetadataExecutionService_45", BOS_DESIGNER_AI));

            case "reflayout":
                // 调用 ComplexPropertyService.setRefLayout
                Object refLayoutNumber = properties.get("RefLayoutNumber");
                if (refLayoutNumber instanceof String) {
                    return ComplexPropertyService.setRefLayout(formNumber, elementKey, (String) refLayoutNumber);
                }
                return PropertyResult.fail(ResManager.loadKDString("RefLayoutNumber 属性必须是字符串类型", "MetadataExecutionService_46", BOS_DESIGNER_AI));

            case "orgfuncs":
                // 调用 ComplexPropertyService.setOrgFuncs
                Object orgFuncsKey = properties.get("OrgFuncsKey");
                if (orgFuncsKey instanceof String) {
                    return ComplexPropertyService.setOrgFuncs(formNumber, elementKey, (String) orgFuncsKey);
                }
                return PropertyResult.fail(ResManager.loadKDString("OrgFuncsKey 属性必须是字符串类型", "MetadataExecutionService_47", BOS_DESIGNER_AI));

            case "orgviewscheme":
                // 调用 ComplexPropertyService.setOrgViewScheme
                Object viewSchemeNumber = properties.get("ViewSchemeNumber");
                if (viewSchemeNumber instanceof String) {
                    return ComplexPropertyService.setOrgViewScheme(formNumber, elementKey, (String) viewSchemeNumber);
                }
                return PropertyResult.fail(ResManager.loadKDString("ViewSchemeNumber 属性必须是字符串类型", "MetadataExecutionService_48", BOS_DESIGNER_AI));

            case "assttypeid":
                // 辅助资料：调用 ComplexPropertyService.setAsstTypeId
                Object asstTypeId = properties.get("AsstTypeId");
                if (asstTypeId instanceof String) {
                    return ComplexPropertyService.setAsstTypeId(formNumber, elementKey, (String) asstTypeId);
                }
                return PropertyResult.fail(ResManager.loadKDString("AsstTypeId 属性必须是字符串类型", "MetadataExecutionService_49", BOS_DESIGNER_AI));

            case "summarytofield":
                // 汇总字段：调用 ComplexPropertyService.setSummaryToField
                Object summaryToFieldId = properties.get("SummaryToFieldId");
                if (summaryToFieldId instanceof String) {
                    return ComplexPropertyService.setSummaryToField(formNumber, elementKey, (String) summaryToFieldId);
                }
                return PropertyResult.fail(ResManager.loadKDString("SummaryToFieldId 属性必须是字符串类型", "MetadataExecutionService_50", BOS_DESIGNER_AI));

            case "comparetypeconfig":
                // 调用 ComplexPropertyService.setCompareTypeConfig
                Object compareConfig = properties.get("CompareTypeConfig");
                if (compareConfig instanceof Map) {
                    return ComplexPropertyService.setCompareTypeConfig(formNumber, elementKey, (Map) compareConfig);
                }
                return PropertyResult.fail(ResManager.loadKDString("CompareTypeConfig 属性必须是 Map 类型", "MetadataExecutionService_51", BOS_DESIGNER_AI));

            case "splittables":
                // 调用 ComplexPropertyService.setSplitTables
                Object splitTables = properties.get("SplitTables");
                if (splitTables instanceof List) {
                    return ComplexPropertyService.setSplitTables(formNumber, elementKey, (List) splitTables);
                }
                return PropertyResult.fail(ResManager.loadKDString("SplitTables 属性必须是列表类型", "MetadataExecutionService_52", BOS_DESIGNER_AI));

            case "freezelist":
                // 调用 ComplexPropertyService.setFreezeList
                Object freezeItems = properties.get("FreezeItems");
                if (freezeItems instanceof List) {
                    return ComplexPropertyService.setFreezeList(formNumber, elementKey, (List) freezeItems);
                }
                return PropertyResult.fail(ResManager.loadKDString("FreezeItems 属性必须是列表类型", "MetadataExecutionService_53", BOS_DESIGNER_AI));

            case "initfield":
                // 调用 ComplexPropertyService.setInitField
                Object initFieldItems = properties.get("InitFieldItems");
                if (initFieldItems instanceof List) {
                    return ComplexPropertyService.setInitField(formNumber, elementKey, (List) initFieldItems);
                }
                return PropertyResult.fail(ResManager.loadKDString("InitFieldItems 属性必须是列表类型", "MetadataExecutionService_54", BOS_DESIGNER_AI));

            // The operation keys must be a list; anything else is a fail result.
            case "networkcontrol":
                // 调用 ComplexPropertyService.setNetworkControl（无需 elementKey）
                Object operationKeys = properties.get("OperationKeys");
                if (operationKeys instanceof List) {
                    return ComplexPropertyService.setNetworkControl(formNumber, (List) operationKeys);
                }
                return PropertyResult.fail(ResManager.loadKDString("OperationKeys 属性必须是列表类型", "MetadataExecutionService_55", BOS_DESIGNER_AI));

            case "dropdownitems":
                // 下拉列表项设置：调用 ComplexPropertyService.setDropdownItems
                Object dropdownItems = properties.get("DropdownItems");
                if (dropdownItems instanceof List) {
                    return ComplexPropertyService.setDropdownItems(formNumber, elementKey, (List) dropdownItems);
                }
                return PropertyResult.fail(ResManager.loadKDString("DropdownItems 属性必须是列表类型", "MetadataExecutionService_56", BOS_DESIGNER_AI));

            case "instantsync":
                // 调用 ComplexPropertyService.setInstantSync
                return ComplexPropertyService.setInstantSync(formNumber, elementKey, properties);

            default:
                // 未知类型：尝试作为 simple 处理
                LOG.warning("[Phase7] Unknown settingType: " + settingType + ", treating as simple properties");
                return MetaPropertyService.setProperties(formNumber, elementKey, properties);
        }
    }

    // ==================== 工具按钮挂载方法 ====================

    /**
     * 将分录外层 AdvConAp 的显示名称改为分录显示名。
     * 查找路径：EntryAp.parentId(AdvConChildPanelAp) → AdvConAp。
     */
    private void updateAdvConApName(FormMetadata formMeta, String entryApParentId, String entryName) {
        // Two hops: find the child panel whose id is the EntryAp's parent, take its parent as the
        // AdvConAp id, then rename that AdvConAp.
        String advConApId = null;
        for (Object item : formMeta.getItems()) {
            if (item instanceof ControlAp) {
                ControlAp<?> ctl = (ControlAp<?>) item;
                // Only an AdvConChildPanelAp parent counts; an EntryAp placed directly in another
                // container leaves names untouched.
                if (entryApParentId.equals(ctl.getId()) && ctl instanceof AdvConChildPanelAp) {
                    advConApId = ctl.getParentId();
                    break;
                }
            }
        }
        // No advanced container found: nothing to rename.
        if (advConApId == null) {
            return;
        }
        for (Object item : formMeta.getItems()) {
            if (item instanceof AdvConAp) {
                AdvConAp advCon = (AdvConAp) item;
                if (advConApId.equals(advCon.getId())) {
                    // The advanced container takes the entry display name.
                    advCon.setName(ls(entryName));
                    break;
                }
            }
        }
    }

    /**
     * 移除分录工具栏下的全部按钮。
     * 查找路径：EntryAp → AdvConChildPanelAp → AdvConAp → AdvConToolbarAp → 删除其下 AdvConBarItemAp。
     */
    private void removeDefaultEntryButtons(FormMetadata formMeta, String entryEntityId) {
        // Walks EntryAp (matched by entry entity id) → child panel → AdvConAp → its toolbar; any
        // missing link ends the method without changes.
        String childPanelId = null;
        for (Object item : formMeta.getItems()) {
            if (!(item instanceof EntryAp)) continue;
            EntryAp eap = (EntryAp) item;
            if (entryEntityId.equals(eap.getEntryId())) {
                childPanelId = eap.getParentId();
                break;
            }
        }
        // No grid control for this entry: nothing to remove.
        if (childPanelId == null) return;

        String advConId = null;
        for (Object item : formMeta.getItems()) {
            if (!(item instanceof AdvConChildPanelAp)) continue;
            AdvConChildPanelAp cp = (AdvConChildPanelAp) item;
            if (childPanelId.equals(cp.getId())) {
                advConId = cp.getParentId();
                break;
            }
        }
        if (advConId == null) return;

        String toolbarId = null;
        for (Object item : formMeta.getItems()) {
            if (!(item instanceof AdvConToolbarAp)) continue;
            AdvConToolbarAp tb = (AdvConToolbarAp) item;
            // The toolbar is the first AdvConToolbarAp whose parent is the AdvConAp.
            if (advConId.equals(tb.getParentId())) {
                toolbarId = tb.getId();
                break;
            }
        }
        if (toolbarId == null) return;

        // An explicit Iterator allows removal during the scan.
        Iterator<?> it = formMeta.getItems().iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof AdvConBarItemAp) {
                AdvConBarItemAp btn = (AdvConBarItemAp) item;
                // Every bar item under that toolbar is removed; appendEntryToolbarButtons adds the
                // requested ones afterwards.
                if (toolbarId.equals(btn.getParentId())) {
                    it.remove();
                    LOG.info("[Phase2.5] Removed default entry button: " + btn.getKey());
                }
            }
        }
    }

    /**
     * 为分录挂载工具栏按钮（ToolbarButtonDef）。
     *
     * <p>在分录的 AdvConToolbarAp 下追加 AdvConBarItemAp 按钮：
     * <ul>
     *   <li>带 refOp：operationKey 默认为 refOp</li>
     *   <li>标准按钮（new/delete/copy/import）：映射到分录操作</li>
     *   <li>其他：自定义按钮，operationKey 默认为 bizKey</li>
     * </ul>
     *
     * @param formMeta     表单控件树
     * @param entityMeta   实体元数据（用于注册 copy/import 的占位操作）
     * @param entryToolbarMap 分录工具按钮定义映射
     */
    private void appendEntryToolbarButtons(FormMetadata formMeta,
                                            EntityMetadata entityMeta,
                                            Map<String, EntryToolbarDef> entryToolbarMap) {
        // Map keys are entry keys, and the map comes from the whole artifact; keys with no
        // matching EntryAp in this form are skipped with a warning.
        for (Map.Entry<String, EntryToolbarDef> entry : entryToolbarMap.entrySet()) {
            String entryKey = entry.getKey();
            EntryToolbarDef toolbarDef = entry.getValue();

            // 查找该分录对应的 AdvConToolbarAp
            // 结构：EntryAp → AdvConChildPanelAp → AdvConAp → AdvConToolbarAp
            String toolbarId = findAdvConToolbarByEntryKey(formMeta, entryKey);
            // The lookup returns null when any link of the container chain is missing.
            if (toolbarId == null) {
                LOG.warning("[Phase2.5] 未找到分录 " + entryKey + " 的 AdvConToolbarAp，跳过按钮创建");
                continue;
            }

            List<ToolbarButtonDef> buttons = toolbarDef.getButtons();
            if (buttons != null && !buttons.isEmpty()) {
                // btnIndex is the position within this toolbar, starting at 0 regardless of
                // existing buttons.
                int btnIndex = 0;
                for (ToolbarButtonDef btn : buttons) {
                    String refOp = btn.getRefOp();
                    String bizKey = btn.getBizKey();

                    // Three cases: no refOp and a standard key → mapped entry button; no refOp
                    // otherwise → custom button; a refOp → button bound to that refOp.
                    if (refOp == null || refOp.isEmpty()) {
                        if (isStandardEntryButton(bizKey)) {
                            // 标准按钮：映射到分录操作
                            AdvConBarItemAp barItem = mapStandardEntryButton(
                                    bizKey, entryKey, toolbarId, entityMeta, btnIndex);
                            // null means the standard mapping did not recognize the key.
                            if (barItem != null) {
                                formMeta.getItems().add(barItem);
                                LOG.info("[Phase2.5] Added standard entry button: " + barItem.getKey()
                                        + " -> " + barItem.getOperationKey());
                            }
                        } else {
                            // 自定义按钮
                            AdvConBarItemAp barItem = new AdvConBarItemAp();
                            // Ids come from DBServiceHelper.genStringId rather than Uuid8.
                            barItem.setId(DBServiceHelper.genStringId());
                            barItem.setKey(bizKey);
                            barItem.setName(new LocaleString(
                                    btn.getName() != null ? btn.getName() : bizKey));
                            // 未指定 operationKey 时使用 bizKey
                            String opKey = btn.getOperationKey() != null
                                    ? btn.getOperationKey() : bizKey;
                            // Custom buttons default their operation key to bizKey. Example:
                            // bizKey "audit" with no operationKey → operation key "audit".
                            barItem.setOperationKey(opKey);
                            barItem.setOperationStyle(0);
                            barItem.setParentId(toolbarId);
                            barItem.setIndex(btnIndex);
                            formMeta.getItems().add(barItem);
                            LOG.info("[Phase2.5] Added custom entry button: " + bizKey
                                    + ", operationKey=" + opKey
                                    + ", operationType=" + btn.getOperationType());
                        }
                    } else {
                        // 带 refOp 的按钮：key/name 缺省时用 refOp，operationKey 缺省时用 refOp
                        AdvConBarItemAp barItem = new AdvConBarItemAp();
                        barItem.setId(DBServiceHelper.genStringId());
                        // Key and name fall back to refOp when bizKey is null; the operation key
                        // falls back to refOp.
                        barItem.setKey(bizKey != null ? bizKey : refOp);
                        barItem.setName(new LocaleString(btn.getName() != null ? btn.getName()
                                : bizKey != null ? bizKey : refOp));
                        String opKey = btn.getOperationKey() != null
                                ? btn.getOperationKey() : refOp;
                        // An explicit operationKey still wins over refOp.
                        barItem.setOperationKey(opKey);
                        barItem.setOperationStyle(0);
                        barItem.setParentId(toolbarId);
                        barItem.setIndex(btnIndex);
                        formMeta.getItems().add(barItem);
                        LOG.info("[Phase2.5] Added refOp entry button: " + barItem.getKey()
                                + ", operationKey=" + opKey
                                + ", refOp=" + refOp);
                    }
                    // The index advances once per definition, in list order.
                    btnIndex++;
                }
            }
        }
    }

    /**
     * 判断按钮是否为标准分录按钮（new / delete / copy / import，不区分大小写）。
     */
    private boolean isStandardEntryButton(String bizKey) {
        // null is never a standard button.
        if (bizKey == null) return false;
        // Case-insensitive; mapStandardEntryButton handles exactly these four names.
        switch (bizKey.toLowerCase()) {
            case "new":
            case "delete":
            case "copy":
            case "import":
                return true;
            default:
                return false;
        }
    }

    /**
     * 为主工具栏（非分录）挂载按钮。
     *
     * <p>由 {@link #createMetadata} 调用，定义来自 {@link RequirementArtifact#getToolbarButtons()}。
     * 按钮创建为 BarItemAp，序号接在主工具栏已有按钮之后。
     *
     * @param formMeta    表单控件树
     * @param buttons     工具栏按钮定义列表
     */
    private void appendMainToolbarButtons(FormMetadata formMeta, List<ToolbarButtonDef> buttons) {
        // 查找主工具栏 ToolbarAp
        String mainToolbarId = findMainToolbarId(formMeta);
        // Without a main toolbar in the skeleton no buttons are added.
        if (mainToolbarId == null) {
            LOG.warning("[Phase2.6] 未找到主工具栏 ToolbarAp，跳过主工具栏按钮创建");
            return;
        }

        // 从主工具栏下已有按钮的最大 index + 1 开始追加
        int startIndex = 0;
        for (Object item : formMeta.getItems()) {
            if (item instanceof BarItemAp) {
                BarItemAp existing = (BarItemAp) item;
                if (mainToolbarId.equals(existing.getParentId())) {
                    // The start index is one past the highest existing index. Example: existing
                    // buttons at 0, 1 and 4 → new buttons get 5, 6 and so on.
                    startIndex = Math.max(startIndex, existing.getIndex() + 1);
                }
            }
        }

        // Buttons are appended in definition order; unlike entry buttons there is no standard-name
        // mapping.
        for (ToolbarButtonDef btn : buttons) {
            BarItemAp barItem = new BarItemAp();
            barItem.setId(DBServiceHelper.genStringId());
            // The key is the bizKey as given; the name falls back to it.
            barItem.setKey(btn.getBizKey());
            barItem.setName(new LocaleString(
                    btn.getName() != null ? btn.getName() : btn.getBizKey()));

            // operationKey 优先级：
            // 1. 显式指定的 operationKey
            // 2. refOp 存在 → refOp
            // 3. 否则 → bizKey
            String refOp = btn.getRefOp();
            String opKey;
            // An explicit operationKey always wins; with a refOp the fallback is the refOp,
            // otherwise the bizKey.
            if (refOp != null && !refOp.isEmpty()) {
                opKey = btn.getOperationKey() != null ? btn.getOperationKey() : refOp;
            } else {
                opKey = btn.getOperationKey() != null ? btn.getOperationKey() : btn.getBizKey();
            }
            barItem.setOperationKey(opKey);
            barItem.setOperationStyle(0);
            barItem.setParentId(mainToolbarId);
            // Each new button takes the next index.
            barItem.setIndex(startIndex);

            formMeta.getItems().add(barItem);
            LOG.info("[Phase2.6] Added main toolbar button: " + btn.getBizKey()
                    + ", operationKey=" + opKey
                    + (refOp != null && !refOp.isEmpty() ? ", refOp=" + refOp : ""));
            startIndex++;
        }
    }

    /**
     * 根据分录 Key 查找对应的 AdvConToolbarAp。
     *
     * <p>查找路径：EntryAp(key=entryKey) → AdvConChildPanelAp → AdvConAp → AdvConToolbarAp。
     *
     * @param formMeta 表单控件树
     * @param entryKey 分录 Key
     * @return AdvConToolbarAp 的 ID，未找到返回 null
     */
    private String findAdvConToolbarByEntryKey(FormMetadata formMeta, String entryKey) {
        // Step 1: 找到 key=entryKey 的 EntryAp
        String childPanelId = null;
        // Same chain as removeDefaultEntryButtons, but it starts from the EntryAp key rather than
        // its entry id, so it depends on EntryAp keys having been set to the requirement entry
        // keys.
        for (Object item : formMeta.getItems()) {
            if (!(item instanceof EntryAp)) continue;
            EntryAp eap = (EntryAp) item;
            if (entryKey.equals(eap.getKey())) {
                childPanelId = eap.getParentId();
                break;
            }
        }
        // No grid control with this key.
        if (childPanelId == null) return null;

        // Step 2: childPanelId → AdvConChildPanelAp.parentId → AdvConAp.id
        String advConId = null;
        for (Object item : formMeta.getItems()) {
            if (!(item instanceof AdvConChildPanelAp)) continue;
            AdvConChildPanelAp cp = (AdvConChildPanelAp) item;
            if (childPanelId.equals(cp.getId())) {
                advConId = cp.getParentId();
                break;
            }
        }
        // The EntryAp is not inside an advanced container.
        if (advConId == null) return null;

        // Step 3: advConId → AdvConToolbarAp（parentId=advConId）
        for (Object item : formMeta.getItems()) {
            if (item instanceof AdvConToolbarAp) {
                AdvConToolbarAp tb = (AdvConToolbarAp) item;
                // The first toolbar under the AdvConAp wins.
                if (advConId.equals(tb.getParentId())) {
                    return tb.getId();
                }
            }
        }
        // The container has no toolbar.
        return null;
    }

    /**
     * 查找主工具栏（首个非 AdvConToolbarAp 的 ToolbarAp）的 ID。
     *
     * @param formMeta 表单控件树
     * @return ToolbarAp ID，未找到返回 null
     */
    private String findMainToolbarId(FormMetadata formMeta) {
        for (Object item : formMeta.getItems()) {
            // Advanced-container toolbars are excluded; the first remaining ToolbarAp in items
            // order is treated as the main toolbar.
            if (item instanceof ToolbarAp && !(item instanceof AdvConToolbarAp)) {
                return ((ToolbarAp) item).getId();
            }
        }
        return null;
    }

    /**
     * 将标准按钮名称映射到分录操作，并创建对应的 AdvConBarItemAp。
     * 此方法仅处理标准按钮（new/delete/copy/import）；copy/import 会注册 donothing 占位操作。
     *
     * @param buttonName  按钮名称（new/delete/copy/import）
     * @param entityKey   分录实体 Key
     * @param toolbarId   所属工具栏 ID
     * @param entityMeta  实体元数据（注册占位操作）
     * @param index       按钮序号
     * @return AdvConBarItemAp 实例，不支持的按钮返回 null
     */
    private AdvConBarItemAp mapStandardEntryButton(String buttonName, String entityKey,
                                                    String toolbarId, EntityMetadata entityMeta,
                                                    int index) {
        // Shared attributes are set first; the switch then supplies key, name and operation key.
        AdvConBarItemAp btn = new AdvConBarItemAp();
        btn.setId(DBServiceHelper.genStringId());
        btn.setOperationStyle(0);
        btn.setParentId(toolbarId);
        btn.setIndex(index);

        // Example for entityKey "items": new → key "tb_new_items", operation "newentry_items";
        // delete → key "tb_del_items", operation "deleteentry_items". These names match the
        // operations ensureEntryOperations creates.
        switch (buttonName.toLowerCase()) {
            case "new":
                btn.setKey("tb_new_" + entityKey);
                btn.setName(new LocaleString(ResManager.loadKDString("增行", "MetaOpsApplier_24", BOS_DESIGNER_AI)));
                btn.setOperationKey("newentry_" + entityKey);
                break;
            case "delete":
                btn.setKey("tb_del_" + entityKey);
                btn.setName(new LocaleString(ResManager.loadKDString("删行", "MetaOpsApplier_25", BOS_DESIGNER_AI)));
                btn.setOperationKey("deleteentry_" + entityKey);
                break;
            case "copy":
                // 复制行：注册 donothing 占位操作
                String copyOpKey = "copyentry_" + entityKey;
                // Copy buttons bind to "copyentry_" plus the entry key.
                btn.setKey("tb_copy_" + entityKey);
                btn.setName(new LocaleString(ResManager.loadKDString("复制行", "MetadataExecutionService_57", BOS_DESIGNER_AI)));
                btn.setOperationKey(copyOpKey);
                // A "donothing" operation with the same key is registered on the root entity, so
                // the copy button has an operation to point to.
                ensureDoNothingOperation(entityMeta, copyOpKey, ResManager.loadKDString("复制行", "MetadataExecutionService_57", BOS_DESIGNER_AI));
                LOG.info("[Phase2.5] Standard button 'copy' mapped to operation: " + copyOpKey + " for entry: " + entityKey);
                break;
            case "import":
                // 引入：注册 donothing 占位操作
                String importOpKey = "importentry_" + entityKey;
                btn.setKey("tb_import_" + entityKey);
                btn.setName(new LocaleString(ResManager.loadKDString("引入", "MetadataExecutionService_58", BOS_DESIGNER_AI)));
                btn.setOperationKey(importOpKey);
                // Import gets the same kind of "donothing" operation under "importentry_" plus the
                // entry key.
                ensureDoNothingOperation(entityMeta, importOpKey, ResManager.loadKDString("引入", "MetadataExecutionService_58", BOS_DESIGNER_AI));
                LOG.info("[Phase2.5] Standard button 'import' mapped to operation: " + importOpKey + " for entry: " + entityKey);
                break;
            default:
                LOG.warning("[Phase2.5] 未知标准按钮名称: " + buttonName + "，跳过");
                // Reached only with a name outside the four standard ones; callers filter with
                // isStandardEntryButton first.
                return null;
        }
        return btn;
    }

    /**
     * 确保分录操作已注册（newentry + deleteentry）。
     *
     * <p>根实体操作中已存在对应 key 时跳过；否则创建 Operation（参数为 NewEntryParameter /
     * EntryOpParameter）并注册到根实体。
     *
     * @param entityMeta    实体元数据
     * @param entryKey      分录实体 Key
     * @param entryEntityId 分录实体的内部 ID
     */
    private void ensureEntryOperations(EntityMetadata entityMeta,
                                        String entryKey, String entryEntityId) {
        // operationKey 约定：newentry_{entryKey} / deleteentry_{entryKey}
        String newEntryOpKey = "newentry_" + entryKey;
        // Keys follow newentry_{entryKey} and deleteentry_{entryKey}, the names
        // mapStandardEntryButton binds.
        String deleteEntryOpKey = "deleteentry_" + entryKey;

        boolean hasNewEntry = false;
        boolean hasDeleteEntry = false;
        // Existing root-entity operations are scanned, so a second call for the same entry adds
        // nothing.
        for (Object item : entityMeta.getRootEntity().getOperations()) {
            if (item instanceof Operation) {
                Operation op = (Operation) item;
                if (newEntryOpKey.equals(op.getKey())) hasNewEntry = true;
                if (deleteEntryOpKey.equals(op.getKey())) hasDeleteEntry = true;
            }
        }

        if (!hasNewEntry) {
            Operation newEntryOp = new Operation();
            newEntryOp.setId(DBServiceHelper.genStringId());
            newEntryOp.setKey(newEntryOpKey);
            newEntryOp.setName(new LocaleString(ResManager.loadKDString("新增分录", "MetaOpsApplier_22", BOS_DESIGNER_AI)));
            newEntryOp.setOperationType("newentry");
            NewEntryParameter newEntryParam = new NewEntryParameter();
            // The parameter refers to the entry's internal entity id, not its key.
            newEntryParam.setEntryId(entryEntityId);
            newEntryOp.setParameter(newEntryParam);
            // Operations are added to the root entity, not to the entry.
            entityMeta.getRootEntity().getOperations().add(newEntryOp);
            LOG.info("[Phase2.5] Created newentry operation: " + newEntryOpKey);
        }

        if (!hasDeleteEntry) {
            Operation deleteEntryOp = new Operation();
            deleteEntryOp.setId(DBServiceHelper.genStringId());
            deleteEntryOp.setKey(deleteEntryOpKey);
            deleteEntryOp.setName(new LocaleString(ResManager.loadKDString("删除分录", "MetaOpsApplier_23", BOS_DESIGNER_AI)));
            deleteEntryOp.setOperationType("deleteentry");
            EntryOpParameter deleteEntryParam = new EntryOpParameter();
            // The delete operation carries the same entry id.
            deleteEntryParam.setEntryId(entryEntityId);
            deleteEntryOp.setParameter(deleteEntryParam);
            entityMeta.getRootEntity().getOperations().add(deleteEntryOp);
            LOG.info("[Phase2.5] Created deleteentry operation: " + deleteEntryOpKey);
        }
    }

    /**
     * 注册一个 donothing 操作（幂等：已存在则跳过）。
     * 用于 copy/import 等标准按钮的占位操作。
     */
    private void ensureDoNothingOperation(EntityMetadata entityMeta, String opKey, String opName) {
        // Idempotent by key: an existing operation with this key is left untouched, whatever its
        // type.
        for (Object item : entityMeta.getRootEntity().getOperations()) {
            if (item instanceof Operation && opKey.equals(((Operation) item).getKey())) {
                return; // 已存在
            }
        }
        Operation op = new Operation();
        op.setId(DBServiceHelper.genStringId());
        op.setKey(opKey);
        op.setName(new LocaleString(opName));
        // Registered with type "donothing" on the root entity.
        op.setOperationType("donothing");
        entityMeta.getRootEntity().getOperations().add(op);
        LOG.info("[Phase2.5] Registered donothing operation: " + opKey);
    }
}
