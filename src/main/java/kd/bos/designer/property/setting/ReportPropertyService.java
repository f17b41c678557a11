/*
 * Edits the designer metadata of a report form: its data source list, its column tree, its filter
 * panel settings, its sort entries and its form plugins, and then saves the result. Each public
 * method passes a lambda to withReportListAp or withFormMetadata. Those wrappers load a
 * MetaPropertyService.MetaContext, check that the form is editable, run the lambda, prune
 * EntryFieldAp items that have no Field, rebuild indexes and save. If the lambda returns a
 * non-null string, the wrapper turns it into a failure result and does not save. Column items and
 * their Fields share one generated id and are linked to their parent by parentId. Optional
 * properties go through trySetIfPresent and coerce by reflection, so a key with no matching setter
 * is skipped.
 */
package kd.bos.designer.property.setting;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.designer.ai.service.FieldCreatorRegistry;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.entity.report.ReportFilterDefaultField;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.filter.CommonDateFilterColumnAp;
import kd.bos.metadata.filter.CommonFilterColumnAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.report.ReportFilterAp;
import kd.bos.metadata.report.ReportFormAp;
import kd.bos.metadata.report.ReportListAp;

/**
 * 报表元数据设置服务，基于 FormMetadata API 操作报表元数据。
 *
 * <p>提供 5 种报表元数据设置能力：
 * <ul>
 *   <li>setReportDataSource — 设置报表数据源（ReportListAp.DataSource）</li>
 *   <li>setReportColumns   — 设置报表列（ReportListAp 下的 EntryFieldAp / EntryFieldGroupAp）</li>
 *   <li>setReportFilters   — 设置报表过滤部件（ReportFilterAp.ShowFilterFields / FieldXxx_ 属性 / 默认隐藏字段 / 常用过滤面板）</li>
 *   <li>setReportSorts     — 设置报表排序（ReportListAp.ColSort / ColFilter / InitField）</li>
 *   <li>setReportPlugin    — 追加表单插件到 ReportFormAp.getPlugins()，按 ClassName 去重</li>
 * </ul>
 *
 * <p>报表列的树结构由 EntryFieldAp 的 parentId 承载：每项 setId(Uuid16) + setParentId(父 ID) + setIndex(i)，
 * 再 formMetadata.getItems().add(item)，最后 formMetadata.createIndex(true) 重建树索引。
 */
public final class ReportPropertyService {

    /**
     * Shared by every method here; the wrappers log failures at error level, index rebuild
     * failures at warn level, and reflective setter failures at debug level.
     */
    private static final Log logger = LogFactory.getLog(ReportPropertyService.class);

    /**
     * Resource project name passed to every ResManager.loadKDString call, so each localized
     * message is looked up under this name together with its own message key.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /**
     * Holds no instance state; every entry point is static and works only on the MetaContext
     * loaded for that call.
     */
    private ReportPropertyService() {
    }

    // ─────────────────────────────────────────────
    // setReportDataSource
    // ─────────────────────────────────────────────

    /**
     * 设置报表数据源（存入 ReportListAp.DataSource 字段）。
     *
     * <p>同一数据源（按 dsnumber 判断）只保留一条，重复时先移除再追加。
     *
     * @param formNumber 报表编码
     * @param data       必须包含 dstype 和 dsnumber；可选 dsname、data
     * @return PropertyResult
     */
    @SuppressWarnings("unchecked")
    public static PropertyResult setReportDataSource(String formNumber, Map<String, Object> data) {
        // The lambda runs only after the wrapper has found a ReportListAp. Returning null means
        // success and lets the wrapper prune, reindex and save; returning a message aborts without
        // saving.
        return withReportListAp(formNumber, "ReportDataSource", (ctx, reportListAp) -> {
            Object dsTypeObj = data.get("dstype");
            String dsNumber = toStr(data.get("dsnumber"));
            // dstype is checked only for null, and any non-null object is accepted. dsnumber goes
            // through toStr, so a missing key becomes "" and fails the blank check before anything
            // is changed.
            if (dsTypeObj == null || StringUtils.isBlank(dsNumber)) {
                return ResManager.loadKDString("ReportDataSource 缺少必填参数 dstype 或 dsnumber。", "ReportPropertyService_DS_0", BOS_DESIGNER_AI);
            }
            String dsName = toStr(data.get("dsname"));
            String dsData = toStr(data.get("data"));

            // DataSource is kept as a JSON text holding an array of entries, one per data source.
            String currentDs = reportListAp.getDataSource();
            List<Map<String, Object>> dsList = new ArrayList<>();
            // If the stored text is not a JSON array, or parsing throws, dsList stays empty. The
            // saved value then holds only the new entry.
            if (StringUtils.isNotBlank(currentDs)) {
                try {
                    Object parsed = SerializationUtils.fromJsonString(currentDs, Object.class);
                    if (parsed instanceof List) {
                        dsList = (List<Map<String, Object>>) parsed;
                    }
                } catch (Exception ignored) {
                }
            }
            // Removes every entry with the same dsnumber, so the new entry replaces it and moves
            // to the end. For example, [A, B] updated with A becomes [B, A'].
            dsList.removeIf(ds -> dsNumber.equals(toStr(ds.get("dsnumber"))));

            // LinkedHashMap keeps the key order dsnumber, dsname, dstype, data in the serialized
            // JSON.
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("dsnumber", dsNumber);
            entry.put("dsname", dsName);
            // dstype is stored as text whatever its input type; an Integer 2 becomes "2". Missing
            // dsname or data are stored as "" through toStr.
            entry.put("dstype", String.valueOf(dsTypeObj));
            entry.put("data", dsData);
            dsList.add(entry);

            // Writes the whole list back as one JSON string, replacing the previous DataSource
            // value.
            reportListAp.setDataSource(SerializationUtils.toJsonString(dsList));
            return null;
        });
    }

    // ─────────────────────────────────────────────
    // setReportColumns
    // ─────────────────────────────────────────────

    /**
     * 设置报表列（按 ColumnSpec 列表重建 ReportListAp 下的 EntryFieldAp / EntryFieldGroupAp）。
     *
     * <p><b>写入要点</b>：
     * <ul>
     *   <li>先删除旧列：同时清掉 parentId=reportListAp.id 的项和这些项的子项（group→child 结构），及这些列在实体中的字段</li>
     *   <li>对每个列判断 kind：group→先加 EntryFieldGroupAp，再递归填充子项；其他→直接加 EntryFieldAp</li>
     *   <li>每项 setId(Uuid16.create().toString()) / setParentId(父) / setIndex(i) / setName(new LocaleString(caption))</li>
     *   <li>逐项 formMetadata.getItems().add(item)，最后 formMetadata.createIndex(true) 重建树索引</li>
     * </ul>
     *
     * <p><b>保存前兜底</b>：由 {@link #withReportListAp} 统一在 saveMetadata 之前调用
     * {@link #sanitizeBeforeSave}，裁剪所有 field==null 的孤儿 EntryFieldAp、调用 entityMetadata.createIndex
     * 并重建 formMetadata 索引。
     *
     * <p><b>ColumnSpec 可选属性</b>：
     * fieldType, entityId, displayProp, currencyField, measureUnitField, formula, orgFuncs, format,
     * scale, zeroShow, noDisplayScaleZero, refOrg, hyperlink, style（列）以及 textAlign, headerMerge（分组）
     * 通过 trySetIfPresent 写入，没有对应 setter 时静默跳过。
     *
     * @param formNumber 报表编码
     * @param data       必须包含 columns（List&lt;ColumnSpec&gt;）
     * @return PropertyResult
     */
    @SuppressWarnings("unchecked")
    public static PropertyResult setReportColumns(String formNumber, Map<String, Object> data) {
        // Replaces the whole column set of the report list. The existing columns are removed
        // first, and the columns from the request are then added in request order.
        return withReportListAp(formNumber, "ReportColumns", (ctx, reportListAp) -> {
            Object columnsObj = data.get("columns");
            // A missing or non-list columns value fails before any item is removed, so the form
            // keeps its old columns.
            if (!(columnsObj instanceof List)) {
                return ResManager.loadKDString("ReportColumns.data.columns 必须是数组。", "ReportPropertyService_COL_0", BOS_DESIGNER_AI);
            }
            List<Map<String, Object>> columns = (List<Map<String, Object>>) columnsObj;

            // The list id becomes the parentId of every top-level column or group, and
            // removeExistingColumns uses it to find the old ones.
            String reportListId = reportListAp.getId();

            // 先删除 reportListAp 下的现有列（含分组下的子列），再整体追加
            removeExistingColumns(ctx.formMetadata, ctx.entityMetadata, reportListId);

            // Field.parentId 取主实体 ID；无主实体时为空字符串
            MainEntity entity = ctx.entityMetadata != null ? ctx.entityMetadata.getRootEntity() : null;
            // With no entity metadata or no root entity, this is "". buildFieldAp then leaves
            // Field.parentId unset.
            String rootEntityId = entity != null ? entity.getId() : "";

            // Counts top-level specs only. Children of a group are numbered from 0 again inside
            // buildColumnItems.
            int index = 0;
            for (Map<String, Object> col : columns) {
                // One spec can yield several items, with the group first and its children after it
                // in order. Adding them in this order puts each parent before its children in the
                // item list.
                List<ControlAp<?>> items = buildColumnItems(col, reportListId, index, rootEntityId, ctx.entityMetadata);
                for (ControlAp<?> item : items) {
                    ctx.formMetadata.getItems().add(item);
                }
                index++;
            }

            // 清理 field==null 的孤儿列并重建索引
            int pruned = pruneOrphanEntryFieldAps(ctx.formMetadata);
            // The wrapper repeats this pruning and both index rebuilds in sanitizeBeforeSave. Here
            // they run directly after the new items are added.
            if (pruned > 0) {
                logger.info("[setReportColumns] pruned {} orphan EntryFieldAp(s) with field=null",
                        pruned);
            }
            // A failed entity index rebuild is only logged, and the action still continues.
            if (ctx.entityMetadata != null) {
                safeCreateIndex(ctx.entityMetadata);
            }
            // A failed form index rebuild is logged, the lambda still returns null, and the save
            // still goes ahead.
            try {
                ctx.formMetadata.createIndex(true);
            } catch (Exception e) {
                logger.warn("[setReportColumns] formMetadata.createIndex(true) failed: {}", e.getMessage());
            }
            return null;
        });
    }

    // ─────────────────────────────────────────────
    // setReportFilters
    // ─────────────────────────────────────────────

    /**
     * 设置报表过滤部件（配置 ReportFilterAp.ShowFilterFields + 每字段的 FieldXxx_ 属性 + 常用过滤面板）。
     *
     * <ul>
     *   <li><b>ShowFilterFields</b>: 逗号分隔的 fieldPath 列表。</li>
     *   <li><b>FilterMustInput</b>: 任一过滤项 mustInput=true 时置为 true。</li>
     *   <li><b>DefaultHiddenFields</b>: visible=false 的过滤项默认隐藏。</li>
     *   <li><b>每字段属性 (FieldXxx_ 前缀)</b>: 通过 trySetIfPresent 写入，没有对应 setter 时静默跳过。</li>
     *   <li><b>常用过滤面板</b>: 在 reportcommfilterpanelap 下重建 CommonFilterColumnAp/CommonDateFilterColumnAp；
     *       compare=13 且 fieldPath 含 date 时使用 CommonDateFilterColumnAp。</li>
     * </ul>
     *
     * @param formNumber 报表编码
     * @param data       必须包含 filters（List&lt;FilterSpec&gt;）
     * @return PropertyResult
     */
    @SuppressWarnings("unchecked")
    public static PropertyResult setReportFilters(String formNumber, Map<String, Object> data) {
        // Uses withFormMetadata because the filter panel and the common filter panel are located
        // at the form's top level, not under the ReportListAp.
        return withFormMetadata(formNumber, "ReportFilters", (ctx, formMetadata) -> {
            // Only the first top-level ReportFilterAp is used. If there is none, the call fails
            // before the filters value is even read.
            ReportFilterAp filterAp = findReportFilterAp(formMetadata);
            if (filterAp == null) {
                return ResManager.loadKDString("未找到报表过滤面板控件 (reportfilterap)。", "ReportPropertyService_FLT_0", BOS_DESIGNER_AI);
            }
            Object filtersObj = data.get("filters");
            if (!(filtersObj instanceof List)) {
                return ResManager.loadKDString("ReportFilters.data.filters 必须是数组。", "ReportPropertyService_FLT_1", BOS_DESIGNER_AI);
            }
            List<Map<String, Object>> filters = (List<Map<String, Object>>) filtersObj;

            // ShowFilterFields
            StringBuilder showFields = new StringBuilder();
            // Joins the non-blank fieldPaths with commas in order. For example, paths a, "", b
            // give "a,b".
            for (Map<String, Object> f : filters) {
                String fp = toStr(f.get("fieldPath"));
                if (StringUtils.isNotBlank(fp)) {
                    if (showFields.length() > 0) showFields.append(",");
                    showFields.append(fp);
                }
            }
            // Overwrites ShowFilterFields entirely, so filters left out of this request are no
            // longer shown.
            filterAp.setShowFilterFields(showFields.toString());

            // FilterMustInput：任一过滤项标记了 mustInput 即置为 true
            boolean anyMustInput = filters.stream()
                    .anyMatch(f -> Boolean.TRUE.equals(f.get("mustInput")));
            // Only a real Boolean true counts. A string "true" in mustInput does not set
            // FilterMustInput.
            filterAp.setFilterMustInput(anyMustInput);

            // DefaultHiddenFields
            List<ReportFilterDefaultField> hidden = new ArrayList<>();
            // Only a Boolean false in visible hides a field by default. A missing visible key
            // leaves the field shown.
            for (Map<String, Object> f : filters) {
                if (Boolean.FALSE.equals(f.get("visible"))) {
                    ReportFilterDefaultField hf = new ReportFilterDefaultField();
                    hf.setFieldKey(toStr(f.get("fieldPath")));
                    hf.setInitialHide(true);
                    hidden.add(hf);
                }
            }
            // Replaces the previous default-hidden list, not merges with it.
            filterAp.setDefaultHiddenFields(hidden);

            // 每字段属性
            for (Map<String, Object> f : filters) {
                // Each property name is built from a prefix plus the path. For path org, the call
                // looks for a public method named setFieldCompare_org; if no such method exists,
                // or the value is null, nothing is written.
                String fp = toStr(f.get("fieldPath"));
                if (StringUtils.isBlank(fp)) {
                    continue;
                }
                trySetIfPresent(filterAp, "FieldCompare_" + fp, f.get("compare"));
                trySetIfPresent(filterAp, "FieldDefaultValue_" + fp, f.get("defaultValue"));
                trySetIfPresent(filterAp, "FieldMustInput_" + fp, f.get("mustInput"));
                trySetIfPresent(filterAp, "FieldRequired_" + fp, f.get("required"));
                trySetIfPresent(filterAp, "FieldEnableFuzzy_" + fp, f.get("enableFuzzy"));
                trySetIfPresent(filterAp, "FieldBasedataFilter_" + fp, f.get("basedataFilter"));
            }

            // 常用过滤面板：重建 CommonFilterColumnAp/CommonDateFilterColumnAp
            String commFilterPanelId = findControlIdByKey(formMetadata, "reportcommfilterpanelap");
            // The panel is found by key among top-level items only. The first item whose key
            // matches supplies the parent id for the rebuilt filter columns.
            if (StringUtils.isNotBlank(commFilterPanelId)) {
                // 移除该面板下的旧 CommonFilterColumnAp/CommonDateFilterColumnAp
                formMetadata.getItems().removeIf(item ->
                        (item instanceof CommonFilterColumnAp || item instanceof CommonDateFilterColumnAp)
                                && commFilterPanelId.equals(item.getParentId()));

                // 添加 CommonFilterColumnAp/CommonDateFilterColumnAp 项
                int index = 0;
                // index counts only entries with a non-blank fieldPath. For example, paths a, "",
                // b get indexes 0 and 1.
                for (Map<String, Object> f : filters) {
                    String fp = toStr(f.get("fieldPath"));
                    if (StringUtils.isBlank(fp)) {
                        continue;
                    }
                    String displayName = toStr(f.get("displayName"));
                    // Without a displayName, the column caption falls back to the field path
                    // itself.
                    if (StringUtils.isBlank(displayName)) {
                        displayName = fp;
                    }

                    // 选择过滤器 AP 类型：日期字段使用 CommonDateFilterColumnAp，其他使用 CommonFilterColumnAp
                    CommonFilterColumnAp filterControl;
                    String compare = toStr(f.get("compare"));
                    // compare goes through toStr, so an Integer 13 and the string "13" match
                    // alike. The path test ignores case. bizDate with 13 gives a
                    // CommonDateFilterColumnAp; bizDate with 10 gives a multi-select
                    // CommonFilterColumnAp.
                    boolean isDateFilter = ("13".equals(compare) && fp.toLowerCase().contains("date"));
                    if (isDateFilter) {
                        CommonDateFilterColumnAp dateCol = new CommonDateFilterColumnAp();
                        dateCol.setType("date");
                        filterControl = dateCol;
                    } else {
                        // Only this branch can turn on multi-select, when compare is "9" or "10".
                        // The date variant never gets setMulti.
                        CommonFilterColumnAp filterCol = new CommonFilterColumnAp();
                        // compare 为 9 或 10 时启用多选
                        if ("9".equals(compare) || "10".equals(compare)) {
                            filterCol.setMulti(true);
                        }
                        filterControl = filterCol;
                    }

                    // A new id every run is fine here, because all previous columns under this
                    // panel were removed just above.
                    filterControl.setId(Uuid16.create().toString());
                    // Key and field name are both the field path, so the column binds to the same
                    // path listed in ShowFilterFields.
                    filterControl.setKey(fp);
                    filterControl.setFieldName(fp);
                    filterControl.setName(new LocaleString(displayName));
                    filterControl.setParentId(commFilterPanelId);
                    filterControl.setIndex(index);
                    // Marks the column as custom; this is set for every column this method
                    // creates.
                    filterControl.setCustom(true);

                    // Only an explicit Boolean true sets mustInput; otherwise the control keeps
                    // its own default.
                    boolean mustInput = Boolean.TRUE.equals(f.get("mustInput"));
                    if (mustInput) {
                        filterControl.setMustInput(true);
                    }

                    String defValue = toStr(f.get("defaultValue"));
                    // A blank default value is not written. A non-string default is stored in its
                    // toStr form; for example, 5 becomes "5".
                    if (StringUtils.isNotBlank(defValue)) {
                        filterControl.setDefValue(defValue);
                    }

                    // The new column is added at form level and linked to the panel only through
                    // parentId and index.
                    formMetadata.getItems().add(filterControl);
                    index++;
                }
                // index equals the number of columns added, because blank paths were skipped
                // before the counter was incremented.
                logger.info("[setReportFilters] added {} CommonFilterColumnAp items to reportcommfilterpanelap",
                        index);
            } else {
                // With no common filter panel, the ReportFilterAp settings above are still applied
                // and saved; only the layout columns are left out.
                logger.warn("[setReportFilters] reportcommfilterpanelap not found, filter controls not added to layout");
            }
            return null;
        });
    }

    // ─────────────────────────────────────────────
    // setReportSorts
    // ─────────────────────────────────────────────

    /**
     * 设置报表排序。
     *
     * <ul>
     *   <li><b>ColSort</b>: 恒设为 {@code true}。</li>
     *   <li><b>ColFilter</b>: 仅在 {@code defaultSortSource=multiSort} 时设为 {@code true}，否则保持原状态。</li>
     *   <li><b>InitField</b>: 保留原有项，移除 purpose=sort 的项后按 sorts 重新追加。</li>
     * </ul>
     *
     * @param formNumber 报表编码
     * @param data       必须包含 sorts；可选 defaultSortSource
     * @return PropertyResult
     */
    @SuppressWarnings("unchecked")
    public static PropertyResult setReportSorts(String formNumber, Map<String, Object> data) {
        // Sort settings live on the ReportListAp: the ColSort and ColFilter flags and the
        // InitField entries whose purpose is sort.
        return withReportListAp(formNumber, "ReportSorts", (ctx, reportListAp) -> {
            Object sortsObj = data.get("sorts");
            if (!(sortsObj instanceof List)) {
                return ResManager.loadKDString("ReportSorts.data.sorts 必须是数组。", "ReportPropertyService_SORT_0", BOS_DESIGNER_AI);
            }
            List<Map<String, Object>> sorts = (List<Map<String, Object>>) sortsObj;
            // A missing defaultSortSource becomes "", which leaves ColFilter unchanged.
            String defaultSortSource = toStr(data.get("defaultSortSource"));

            // 恒开 ColSort
            reportListAp.setColSort(true);

            // 仅 multiSort 时开启 ColFilter，其余情况保持原状态
            if ("multiSort".equalsIgnoreCase(defaultSortSource)) {
                // The comparison ignores case. Any other value never switches ColFilter off, so a
                // flag set earlier stays on.
                reportListAp.setColFilter(true);
            }

            // Preserve existing InitField and only refresh sort entries.
            List<Map<String, String>> initFields = reportListAp.getInitField();
            // A null InitField starts a new list. Otherwise the existing list is changed in place
            // and then set back.
            if (initFields == null) {
                initFields = new ArrayList<>(sorts.size());
            }
            // Keeps entries with any other purpose. For example, [freeze A, sort B] with sorts [C]
            // becomes [freeze A, sort C].
            initFields.removeIf(m -> "sort".equals(m.get("purpose")));
            // 每个排序项写入一条 purpose="sort" 的记录
            for (Map<String, Object> sort : sorts) {
                // freezelistkey and listname both take the sort fieldKey, and isfreeze is always
                // "false". direction is stored as given, or "" when missing.
                Map<String, String> e = new LinkedHashMap<>(8);
                e.put("freezelistkey", toStr(sort.get("fieldKey")));
                e.put("listname", toStr(sort.get("fieldKey")));
                e.put("isfreeze", "false");
                e.put("purpose", "sort");
                e.put("direction", toStr(sort.get("direction")));
                initFields.add(e);
            }
            // Sets the list back even when it was changed in place, so a list created above for a
            // null InitField is stored too.
            reportListAp.setInitField(initFields);
            return null;
        });
    }

    // ─────────────────────────────────────────────
    // setReportPlugin
    // ─────────────────────────────────────────────

    /**
     * 追加表单插件到 ReportFormAp.getPlugins()（去重，同 ClassName 覆盖）。
     *
     * @param formNumber 报表编码
     * @param data       必须包含 ClassName
     * @return PropertyResult
     */
    public static PropertyResult setReportPlugin(String formNumber, Map<String, Object> data) {
        // Works at the top level because the plugin list belongs to the ReportFormAp, not to the
        // report list.
        return withFormMetadata(formNumber, "ReportPlugin", (ctx, formMetadata) -> {
            // The key is read with its exact case, ClassName. A missing value is caught by the
            // blank check that follows.
            String className = toStr(data.get("ClassName"));
            if (StringUtils.isBlank(className)) {
                return ResManager.loadKDString("ReportPlugin 缺少必填参数 ClassName。", "ReportPropertyService_PLG_0", BOS_DESIGNER_AI);
            }
            // Only the first top-level ReportFormAp is used.
            ReportFormAp reportFormAp = findReportFormAp(formMetadata);
            if (reportFormAp == null) {
                return ResManager.loadKDString("未找到报表表单控件 ReportFormAp，请确认该表单是报表类型。", "ReportPropertyService_PLG_1", BOS_DESIGNER_AI);
            }

            Plugin plugin = new Plugin();
            plugin.setClassName(className);
            // A missing Enabled means enabled. Any other value is parsed from its text, so Boolean
            // false, "false" and "yes" all disable, and only "true" in any case enables.
            plugin.setEnabled(data.get("Enabled") == null || Boolean.parseBoolean(String.valueOf(data.get("Enabled"))));
            String desc = toStr(data.get("Description"));
            if (StringUtils.isBlank(desc)) {
                // If both Description and DisplayName are missing, the description becomes "".
                desc = toStr(data.get("DisplayName")); // 无 Description 时使用 DisplayName
            }
            plugin.setDescription(desc);
            String bizAppId = toStr(data.get("BizAppId"));
            if (StringUtils.isNotBlank(bizAppId)) {
                plugin.setBizAppId(bizAppId);
            }
            // Reads Fpk first and falls back to FPK; if both are blank, no fpk is set at all.
            String fpk = toStr(data.get("Fpk"));
            if (StringUtils.isBlank(fpk)) {
                fpk = toStr(data.get("FPK")); // 兼容大写
            }
            if (StringUtils.isNotBlank(fpk)) {
                plugin.setFpk(fpk);
            }
            // type
            Object typeObj = data.get("Type");
            // Only a Number is accepted as Type. A string "1" or a missing Type gives 0.
            plugin.setType(typeObj instanceof Number ? ((Number) typeObj).intValue() : 0);
            // Reads codeSpec first and falls back to CodeSpec. Only a Map value is handled below;
            // anything else is ignored.
            Object codeSpecObj = data.get("codeSpec");
            if (codeSpecObj == null) {
                codeSpecObj = data.get("CodeSpec"); // 兼容大写
            }
            if (codeSpecObj instanceof Map) {
                // 通过反射尝试写入 CodeSpec；没有可用 setter 时降级写入描述尾部
                boolean applied = trySetIfPresent(plugin, "CodeSpec", codeSpecObj)
                        || trySetIfPresent(plugin, "codeSpec", codeSpecObj);
                // Neither setter name accepted the map, so its JSON is appended to the description
                // instead. For example, "Report plugin" becomes "Report plugin\n[codeSpec]{...}".
                if (!applied) {
                    try {
                        String csJson = SerializationUtils.toJsonString(codeSpecObj);
                        if (StringUtils.isNotBlank(csJson)) {
                            // 将编码规范降级为描述尾部备注，以便持久化。
                            String existing = plugin.getDescription() == null ? "" : plugin.getDescription();
                            plugin.setDescription(existing + "\n[codeSpec]" + csJson);
                        }
                    } catch (Exception ignore) {
                        // 忽略序列化失败，不影响主流程
                    }
                }
            }

            // A null plugin list fails the call, and nothing is saved.
            List<Plugin> pluginList = reportFormAp.getPlugins();
            if (pluginList == null) {
                return ResManager.loadKDString("ReportFormAp.getPlugins() 返回 null，无法注册表单插件。", "ReportPropertyService_PLG_2", BOS_DESIGNER_AI);
            }
            // 同一 ClassName 只保留最后一次，防重复挂载
            pluginList.removeIf(p -> className.equals(p.getClassName()));
            // rowKey is the number of plugins left after duplicates are removed. A plugin
            // registered again with the same ClassName therefore moves to the end of the list.
            plugin.setRowKey(pluginList.size());
            pluginList.add(plugin);
            return null;
        });
    }

    // ═══════════════════════════════════════════════════════════════
    // 内部辅助
    // ═══════════════════════════════════════════════════════════════

    @FunctionalInterface
    private interface ReportListAction {
        /** @return 失败时返回错误消息，成功时返回 null */
        String execute(MetaPropertyService.MetaContext ctx, ReportListAp reportListAp);
    }

    /**
     * Same contract as ReportListAction: return null on success, or a message that the wrapper
     * turns into a failure without saving.
     */
    @FunctionalInterface
    private interface FormMetadataAction {
        /**
         * The formMetadata argument is ctx.formMetadata itself, so changes made through it are the
         * ones that get saved.
         */
        String execute(MetaPropertyService.MetaContext ctx, FormMetadata formMetadata);
    }

    /** 加载元数据 → 校验可编辑 → 查找 ReportListAp → 执行闭包 → 保存，统一包装异常 */
    private static PropertyResult withReportListAp(String formNumber, String propName, ReportListAction action) {
        // Any exception in loading, in the action or in saving becomes a failed PropertyResult
        // carrying the exception message. An exception before saveMetadata means nothing is
        // persisted.
        try {
            MetaPropertyService.MetaContext ctx = MetaPropertyService.loadMetaContext(formNumber, null);
            // A null context means no form was found for formNumber; the number is inserted into
            // the localized message.
            if (ctx == null) {
                return PropertyResult.fail(String.format(
                        ResManager.loadKDString("表单不存在: %1$s。", "ReportPropertyService_1", BOS_DESIGNER_AI), formNumber));
            }
            // A non-null message from checkEditable blocks the call before the action can change
            // anything.
            String err = MetadataUtil.checkEditable(ctx.formId, formNumber, ctx.formMetadata);
            if (err != null) {
                return PropertyResult.fail(err);
            }
            // Only this wrapper requires a ReportListAp; forms without one fail here for data
            // source, column and sort settings.
            ReportListAp reportListAp = findReportListAp(ctx.formMetadata);
            if (reportListAp == null) {
                return PropertyResult.fail(ResManager.loadKDString("未找到报表列表控件 ReportListAp，请确认该表单是报表类型。", "ReportPropertyService_2", BOS_DESIGNER_AI));
            }
            // The action changes the loaded metadata in memory. An error message returns before
            // sanitizing and saving, so the stored form is left unchanged.
            String actionErr = action.execute(ctx, reportListAp);
            if (actionErr != null) {
                return PropertyResult.fail(actionErr);
            }
            // Sanitizing runs after every successful action, not only after column changes, right
            // before the save.
            sanitizeBeforeSave(ctx, propName);
            return MetaPropertyService.saveMetadata(ctx);
        } catch (Exception e) {
            // The full exception is logged together with the property name and form number, while
            // the caller gets only its message.
            logger.error("ReportPropertyService.{} error, formNumber={}", propName, formNumber, e);
            return PropertyResult.fail(String.format(
                    ResManager.loadKDString("设置%1$s异常: %2$s。", "ReportPropertyService_3", BOS_DESIGNER_AI), propName, e.getMessage()));
        }
    }

    /** 同 withReportListAp 但作用于 FormMetadata 根级（如 ReportFilterAp、ReportFormAp） */
    private static PropertyResult withFormMetadata(String formNumber, String propName, FormMetadataAction action) {
        // Same steps as withReportListAp, except that no ReportListAp lookup is required, so forms
        // without a report list can still be edited here.
        try {
            MetaPropertyService.MetaContext ctx = MetaPropertyService.loadMetaContext(formNumber, null);
            if (ctx == null) {
                return PropertyResult.fail(String.format(
                        ResManager.loadKDString("表单不存在: %1$s。", "ReportPropertyService_1", BOS_DESIGNER_AI), formNumber));
            }
            String err = MetadataUtil.checkEditable(ctx.formId, formNumber, ctx.formMetadata);
            if (err != null) {
                return PropertyResult.fail(err);
            }
            // The action is responsible for finding the controls it needs and returning its own
            // message when they are missing.
            String actionErr = action.execute(ctx, ctx.formMetadata);
            if (actionErr != null) {
                return PropertyResult.fail(actionErr);
            }
            sanitizeBeforeSave(ctx, propName);
            return MetaPropertyService.saveMetadata(ctx);
        } catch (Exception e) {
            logger.error("ReportPropertyService.{} error, formNumber={}", propName, formNumber, e);
            return PropertyResult.fail(String.format(
                    ResManager.loadKDString("设置%1$s异常: %2$s。", "ReportPropertyService_3", BOS_DESIGNER_AI), propName, e.getMessage()));
        }
    }

    /**
     * 保存前统一兜底：
     * <ol>
     *   <li>pruneOrphanEntryFieldAps: 移除 field==null 的孤儿 EntryFieldAp</li>
     *   <li>entityMetadata.createIndex(true): 重建实体索引（失败仅记录）</li>
     *   <li>formMetadata.createIndex(true): 重建树索引（失败仅记录）</li>
     * </ol>
     */
    private static void sanitizeBeforeSave(MetaPropertyService.MetaContext ctx, String propName) {
        // Does nothing without form metadata; it is called only after a successful action.
        if (ctx == null || ctx.formMetadata == null) {
            return;
        }
        // Scans every item in the form, so any EntryFieldAp with a null Field is removed on save,
        // whichever property was set.
        int pruned = pruneOrphanEntryFieldAps(ctx.formMetadata);
        if (pruned > 0) {
            logger.info("[{}] pre-save pruned {} orphan EntryFieldAp(s)", propName, pruned);
        }
        // Entity index first, then form index; each failure is only logged, so the save still
        // happens.
        if (ctx.entityMetadata != null) {
            safeCreateIndex(ctx.entityMetadata);
        }
        try {
            ctx.formMetadata.createIndex(true);
        } catch (Exception e) {
            logger.warn("[{}] formMetadata.createIndex(true) failed: {}", propName, e.getMessage());
        }
    }

    /** 在 FormMetadata 顶层项及容器的直接子项中查找 ReportListAp */
    private static ReportListAp findReportListAp(FormMetadata formMetadata) {
        // Checks top-level items and the direct children of top-level containers. The first match
        // in item order wins, and deeper nesting is not searched.
        if (formMetadata == null) {
            return null;
        }
        for (ControlAp<?> item : formMetadata.getItems()) {
            if (item instanceof ReportListAp) {
                return (ReportListAp) item;
            }
            if (item instanceof ContainerAp) {
                for (ControlAp<?> child : ((ContainerAp) item).getItems()) {
                    if (child instanceof ReportListAp) {
                        return (ReportListAp) child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches top-level items only and returns the first ReportFilterAp, or null.
     */
    private static ReportFilterAp findReportFilterAp(FormMetadata formMetadata) {
        if (formMetadata == null) return null;
        for (ControlAp<?> item : formMetadata.getItems()) {
            if (item instanceof ReportFilterAp) {
                return (ReportFilterAp) item;
            }
        }
        return null;
    }

    /**
     * Searches top-level items only and returns the first ReportFormAp, or null.
     */
    private static ReportFormAp findReportFormAp(FormMetadata formMetadata) {
        if (formMetadata == null) return null;
        for (ControlAp<?> item : formMetadata.getItems()) {
            if (item instanceof ReportFormAp) {
                return (ReportFormAp) item;
            }
        }
        return null;
    }

    /** 根据 Key 查找控件 ID，未找到返回 null */
    private static String findControlIdByKey(FormMetadata formMetadata, String key) {
        // A blank key returns null without scanning. Otherwise the id of the first top-level item
        // with an equal key is returned.
        if (formMetadata == null || StringUtils.isBlank(key)) {
            return null;
        }
        for (ControlAp<?> item : formMetadata.getItems()) {
            if (key.equals(item.getKey())) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * 删除 reportListAp 下的所有现有列（直接子项 + 这些子项下各级子项），及这些列在实体中的字段。
     */
    private static void removeExistingColumns(FormMetadata formMetadata, EntityMetadata entityMetadata,
                                              String reportListId) {
        // Covers every level: columns and groups whose parent is the list, and columns and groups
        // whose parent is one of those, at any depth.
        Set<String> directChildIds = new HashSet<>();
        for (ControlAp<?> item : formMetadata.getItems()) {
            if ((item instanceof EntryFieldAp || item instanceof EntryFieldGroupAp)
                    && reportListId.equals(item.getParentId())) {
                directChildIds.add(item.getId());
            }
        }
        // 收集直接子项（group）下的子项
        Set<String> allIdsToRemove = new HashSet<>(directChildIds);
        // The second pass is repeated over the ids collected so far until it finds no more, so a
        // column under a group nested in a group below the list is also found.
        int found;
        do {
            found = allIdsToRemove.size();
            for (ControlAp<?> item : formMetadata.getItems()) {
                if ((item instanceof EntryFieldAp || item instanceof EntryFieldGroupAp)
                        && allIdsToRemove.contains(item.getParentId())) {
                    allIdsToRemove.add(item.getId());
                }
            }
        } while (allIdsToRemove.size() > found);
        // The removed columns' fields leave the entity too, so each new column's key stands once.
        if (entityMetadata != null) {
            Set<String> fieldIdsToRemove = new HashSet<>();
            for (ControlAp<?> item : formMetadata.getItems()) {
                if (item instanceof EntryFieldAp && allIdsToRemove.contains(item.getId())) {
                    fieldIdsToRemove.add(((EntryFieldAp) item).getFieldId());
                }
            }
            entityMetadata.getItems().removeIf(item -> fieldIdsToRemove.contains(item.getId()));
        }
        // Removes every item whose id is in the set, whatever its type, in a single pass over the
        // item list.
        formMetadata.getItems().removeIf(item -> allIdsToRemove.contains(item.getId()));
    }

    /**
     * 清除 FormMetadata 中 {@code field==null} 的孤儿 {@link EntryFieldAp}。
     *
     * @return 被移除的孤儿项个数
     */
    private static int pruneOrphanEntryFieldAps(FormMetadata formMetadata) {
        // The count comes from the size change. For example, 40 items before and 37 after returns
        // 3.
        int before = formMetadata.getItems().size();
        formMetadata.getItems().removeIf(item ->
                item instanceof EntryFieldAp
                        && ((EntryFieldAp) item).getField() == null);
        return before - formMetadata.getItems().size();
    }

    /**
     * 调用 {@link EntityMetadata#createIndex(boolean)}，异常只记录日志不抛出。
     */
    private static void safeCreateIndex(EntityMetadata em) {
        // Any exception from the rebuild is logged at warn level and swallowed, so callers
        // continue.
        try {
            em.createIndex(true);
        } catch (Exception e) {
            logger.warn("entityMetadata.createIndex(true) failed: {}", e.getMessage());
        }
    }

    /**
     * 按 ColumnSpec 构建一组待追加到 FormMetadata 的项（列或分组自身 + 其可选子列）。
     * <p>对 group：先构建 EntryFieldGroupAp（作为 parent），再递归处理其 children（父即 group.id）。
     * 对其他：直接构建 EntryFieldAp，parentId 为传入的父 ID。
     *
     * <p>Field 的 parentId 设为 rootEntityId（主实体 ID）；rootEntityId 为空时不设置。
     */
    @SuppressWarnings("unchecked")
    private static List<ControlAp<?>> buildColumnItems(Map<String, Object> col, String parentId, int index,
                                                       String rootEntityId,
                                                       EntityMetadata entityMetadata) {
        // Returns the item itself first, followed by its descendants depth first, which is the
        // order the caller adds them to the form.
        List<ControlAp<?>> result = new ArrayList<>();
        String kind = toStr(col.get("kind"));
        // kind is matched ignoring case. A missing kind or any other value produces a plain field
        // column.
        if ("group".equalsIgnoreCase(kind)) {
            EntryFieldGroupAp groupAp = buildGroupAp(col, parentId, index);
            result.add(groupAp);
            // 子项按其在 children 中的顺序编号
            Object children = col.get("children");
            // A non-list children value is ignored, which leaves the group with no columns. For
            // example, group G at index 2 with children a, b gives G(list, 2), a(G, 0), b(G, 1).
            if (children instanceof List) {
                int i = 0;
                for (Map<String, Object> child : (List<Map<String, Object>>) children) {
                    result.addAll(buildColumnItems(child, groupAp.getId(), i, rootEntityId, entityMetadata));
                    i++;
                }
            }
        } else {
            result.add(buildFieldAp(col, parentId, index, rootEntityId, entityMetadata));
        }
        return result;
    }

    /**
     * 构建单列 EntryFieldAp 及其对应的 Field。
     *
     * <p>Field 通过 {@link FieldCreatorRegistry#createBare} 按 fieldType 映射出的类名创建，
     * 与 EntryFieldAp 共用同一个 id；有 entityMetadata 时同时挂到 EntityMetadata.getItems()。
     */
    private static EntryFieldAp buildFieldAp(Map<String, Object> col, String parentId, int index,
                                             String rootEntityId,
                                             EntityMetadata entityMetadata) {
        // The new id is used as the control id, as its fieldId and as the Field id, which ties the
        // three together.
        EntryFieldAp ap = new EntryFieldAp();
        String id = Uuid16.create().toString();
        // A missing fieldKey becomes "", and the caption falls back to it. If both are blank, no
        // name is set.
        String fieldKey = toStr(col.get("fieldKey"));
        String caption = toStr(col.get("caption"));
        if (StringUtils.isBlank(caption)) {
            caption = fieldKey;
        }

        ap.setId(id);
        ap.setFieldId(id);
        ap.setKey(fieldKey);

        ap.setParentId(parentId);
        ap.setIndex(index);
        if (StringUtils.isNotBlank(caption)) {
            ap.setName(new LocaleString(caption));
        }

        // 按 fieldType 创建对应的 Field 子类
        Field<?> field = FieldCreatorRegistry.createBare(resolveFieldClass(toStr(col.get("fieldType"))));
        // Field 与 EntryFieldAp 使用相同 id
        field.setId(id);
        // Key and field name of the Field both take the column key, just like the control's key.
        field.setKey(fieldKey);
        field.setFieldName(fieldKey);
        // The Field gets the same index as its control within its parent.
        field.setIndex(index);
        if (StringUtils.isNotBlank(caption)) {
            field.setName(new LocaleString(caption));
        }

        // Field.parentId 指向主实体 ID
        if (StringUtils.isNotBlank(rootEntityId)) {
            field.setParentId(rootEntityId);
        }

        // Without entity metadata, the Field exists only inside the EntryFieldAp. An exception
        // from setEntityMetadata is ignored, and the attach step still runs.
        if (entityMetadata != null) {
            try {
                field.setEntityMetadata(entityMetadata);
            } catch (Exception ignore) {
            }
            // 将 Field 显式添加到 EntityMetadata.getItems()
            attachFieldToEntityMetadata(entityMetadata, field, id, fieldKey);
        }

        // Linking the Field keeps the control out of pruneOrphanEntryFieldAps, which removes
        // EntryFieldAp items whose Field is null.
        ap.setField(field);

        // 可选属性逐一判空设置
        String width = toStr(col.get("width"));
        // Width is stored as a LocaleString built from the text value; for example, 120 becomes
        // "120".
        if (StringUtils.isNotBlank(width)) {
            ap.setWidth(new LocaleString(width));
        }
        String dateIndex = toStr(col.get("dateIndex"));
        if (StringUtils.isNotBlank(dateIndex)) {
            // dateIndex 写入数据源字段
            ap.setDataSourceField(dateIndex);
        }
        // Only an explicit Boolean true sets freeze or hide. Strings such as "true" are ignored
        // here.
        if (Boolean.TRUE.equals(col.get("freeze"))) {
            ap.setFreeze(true);
        }
        if (Boolean.TRUE.equals(col.get("hide"))) {
            ap.setHidden(true);
        }
        String headerBgColor = toStr(col.get("headerBackColor"));
        if (StringUtils.isNotBlank(headerBgColor)) {
            // 表头单元格背景色
            ap.setTableHeaderCellBackColor(headerBgColor);
        }

        // 以下属性通过反射尝试写入 EntryFieldAp，没有对应 setter 时静默跳过
        trySetIfPresent(ap, "fieldType", col.get("fieldType"));
        // Each call looks for a public setter named set plus the capitalized key on EntryFieldAp.
        // A null value or a missing setter is skipped. For example, scale "2" reaches an int
        // setter as 2.
        trySetIfPresent(ap, "entityId", col.get("entityId"));
        trySetIfPresent(ap, "displayProp", col.get("displayProp"));
        trySetIfPresent(ap, "currencyField", col.get("currencyField"));
        trySetIfPresent(ap, "measureUnitField", col.get("measureUnitField"));

        // Same rule: keys absent from the column spec stay untouched on the control.
        trySetIfPresent(ap, "formula", col.get("formula"));
        trySetIfPresent(ap, "orgFuncs", col.get("orgFuncs"));
        trySetIfPresent(ap, "format", col.get("format"));
        trySetIfPresent(ap, "scale", col.get("scale"));
        trySetIfPresent(ap, "zeroShow", col.get("zeroShow"));
        trySetIfPresent(ap, "noDisplayScaleZero", col.get("noDisplayScaleZero"));
        trySetIfPresent(ap, "refOrg", col.get("refOrg"));
        trySetIfPresent(ap, "hyperlink", col.get("hyperlink"));

        // style is passed on only when it is a Map; coerce accepts it only for a setter whose
        // parameter type the map is an instance of.
        Object style = col.get("style");
        if (style instanceof Map) {
            trySetIfPresent(ap, "style", style);
        }
        return ap;
    }

    /**
     * Builds only the group control. Its children are built by buildColumnItems with this group's
     * id as their parent.
     */
    private static EntryFieldGroupAp buildGroupAp(Map<String, Object> col, String parentId, int index) {
        EntryFieldGroupAp groupAp = new EntryFieldGroupAp();
        String id = Uuid16.create().toString();
        String fieldKey = toStr(col.get("fieldKey"));
        String caption = toStr(col.get("caption"));
        if (StringUtils.isBlank(caption)) {
            caption = fieldKey;
        }
        groupAp.setId(id);
        groupAp.setKey(fieldKey);
        groupAp.setParentId(parentId);
        groupAp.setIndex(index);
        if (StringUtils.isNotBlank(caption)) {
            groupAp.setName(new LocaleString(caption));
        }

        // merge and the two collapse flags are set only for a Boolean true, so the control keeps
        // its defaults otherwise.
        if (Boolean.TRUE.equals(col.get("merge"))) {
            // 列分组合并
            groupAp.setMerge(true);
        }
        if (Boolean.TRUE.equals(col.get("groupCollapsible"))) {
            // 列分组可折叠
            groupAp.setGroupCollapsible(true);
        }
        if (Boolean.TRUE.equals(col.get("groupDefaultCollapse"))) {
            // 列分组默认折叠
            groupAp.setGroupDefaultCollapse(true);
        }

        // 没有对应 setter 时静默跳过
        trySetIfPresent(groupAp, "textAlign", col.get("textAlign"));
        // Written only when present and when EntryFieldGroupAp has a matching public setter.
        trySetIfPresent(groupAp, "headerMerge", col.get("headerMerge"));

        return groupAp;
    }

    /**
     * 将 Field 添加到 EntityMetadata.getItems()；已存在相同 id 的项时不重复添加。
     * 异常（如列表只读）只记录日志。
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void attachFieldToEntityMetadata(EntityMetadata em, Field<?> field,
                                                    String id, String fieldKey) {
        // Scans by id so that one Field is never added twice. Any exception, such as from an
        // unmodifiable list, is logged and ignored.
        try {
            for (EntityItem<?> existing : em.getItems()) {
                if (existing != null && id.equals(existing.getId())) {
                    // 相同 id 的项已存在，无需重复添加
                    return;
                }
            }
            // The raw list allows a Field to be added to the generically typed item list without a
            // compile-time cast.
            List rawItems = em.getItems();
            rawItems.add(field);
        } catch (Exception e) {
            logger.warn("attachFieldToEntityMetadata failed for {}: {}", fieldKey, e.getMessage());
        }
    }

    /**
     * Maps null to "" so callers can use blank checks. Other values use String.valueOf; for
     * example, 13 becomes "13" and Boolean.TRUE becomes "true".
     */
    private static String toStr(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    /**
     * 将传入的 fieldType 字符串映射为 Field 子类的类名。
     *
     * <ul>
     *   <li>首字母大写的值视为类名，原样返回。</li>
     *   <li>小写别名按下表映射；空值与未知类型 fallback 到 TextField。</li>
     * </ul>
     */
    private static String resolveFieldClass(String fieldType) {
        // null, "" and blank strings all fall back to TextField.
        if (fieldType == null || fieldType.trim().isEmpty()) {
            return "TextField";
        }
        String s = fieldType.trim();
        // 已经是大写开头的类名，直接返回
        if (Character.isUpperCase(s.charAt(0))) {
            // A trimmed value starting with a capital letter is used as a class name as given. So
            // "amount" maps to DecimalField, but "Amount" is passed on as "Amount".
            return s;
        }
        // The value is lowercased, so "DECIMAL"-style input never reaches this point; it returned
        // above because its first letter is a capital. Unknown aliases fall through to TextField.
        switch (s.toLowerCase()) {
            case "text":            return "TextField";
            case "integer":         return "IntegerField";
            case "bigint":          return "BigIntField";
            case "decimal":         return "DecimalField";
            case "amount":          return "DecimalField";
            case "price":           return "DecimalField";
            case "qty":             return "DecimalField";
            case "baseunitqty":     return "DecimalField";
            case "date":            return "DateField";
            case "datetime":        return "DateTimeField";
            case "boolean":
            case "checkbox":        return "CheckBoxField";
            case "picture":         return "PictureField";
            case "basedata":        return "TextField";
            case "assistant":       return "TextField";
            case "flex":            return "TextField";
            case "user":            return "TextField";
            case "unit":            return "TextField";
            case "currency":        return "TextField";
            case "formula":         return "FormulaField";
            case "combofield":
            case "combo":           return "ComboField";
            case "stepper":         return "IntegerField";
            default:                return "TextField";
        }
    }

    /**
     * 通过反射将 value 转换并设置到 bean 的名为 propName 的属性，支持 primitive/wrapper/String/LocaleString 的基本转换；
     * 找不到可用 setter 或调用失败时返回 false 而非抛异常。
     */
    private static boolean trySetIfPresent(Object bean, String propName, Object value) {
        // A null value returns false without looking up any setter, so a key missing from the
        // request never overwrites a property.
        if (bean == null || value == null || StringUtils.isBlank(propName)) {
            return false;
        }
        // Only the first letter is capitalized. For example, fieldType becomes setFieldType, and
        // FieldCompare_org becomes setFieldCompare_org.
        String setterName = "set" + Character.toUpperCase(propName.charAt(0)) + propName.substring(1);

        // Checks all public one-argument overloads, including inherited ones. The first overload
        // whose parameter type accepts the coerced value and whose call succeeds wins.
        for (Method m : bean.getClass().getMethods()) {
            if (!setterName.equals(m.getName()) || m.getParameterCount() != 1) {
                continue;
            }
            Class<?> pt = m.getParameterTypes()[0];
            Object coerced = coerce(value, pt);
            // A value that cannot be converted to this overload's parameter type moves on to the
            // next overload rather than failing.
            if (coerced == null) {
                continue;
            }
            try {
                m.invoke(bean, coerced);
                return true;
            } catch (Exception e) {
                logger.debug("trySetIfPresent {}.{} failed: {}",
                        bean.getClass().getSimpleName(), setterName, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Returns the value converted to paramType, or null when no rule applies. An exact type match
     * comes first, so a Map reaches a Map or Object parameter unchanged.
     */
    private static Object coerce(Object value, Class<?> paramType) {
        if (paramType.isInstance(value)) return value;
        if (paramType == String.class) return String.valueOf(value);
        // "yes" becomes false through parseBoolean, while 2 becomes true and 0 becomes false.
        if (paramType == boolean.class || paramType == Boolean.class) {
            if (value instanceof Boolean) return value;
            if (value instanceof String) return Boolean.parseBoolean((String) value);
            if (value instanceof Number) return ((Number) value).intValue() != 0;
            return null;
        }
        // 2.7 becomes 2 by intValue. "12a" fails to parse and gives null, so the setter is
        // skipped.
        if (paramType == int.class || paramType == Integer.class) {
            if (value instanceof Number) return ((Number) value).intValue();
            if (value instanceof String) {
                try { return Integer.parseInt((String) value); } catch (NumberFormatException ignore) { return null; }
            }
            return null;
        }
        // Only numbers convert to long; a String gives null.
        if (paramType == long.class || paramType == Long.class) {
            if (value instanceof Number) return ((Number) value).longValue();
            return null;
        }
        // Wraps a plain String for setters that take a LocaleString; other types for such a setter
        // give null.
        if (paramType == LocaleString.class && value instanceof String) {
            return new LocaleString((String) value);
        }
        return null;
    }
}
