/*
 * Builds the in-memory skeleton of a new form: the FormMetadata layout and the EntityMetadata data
 * model that MetadataExecutionService fills with the requirement's fields and entries and then
 * saves. Nothing is written here. The layout depends on the model type: bills, base data and the
 * other list models get a BillFormAp root carrying a list layout (a "_BillList_" BillListAp with a
 * "gridview" column container), reports get a ReportFormAp with a filter, a common-filter panel and
 * a ReportListAp, and all other models a plain FormAp. Every layout has a main toolbar; all but the
 * report also have a content panel holding the header field panel. The template decides the preset
 * content: the base-data templates preset the number, name and status fields (plus tree, group or
 * organization fields), and the default bill template presets the bill number and status fields
 * and one entry inside an advanced-container chain. Preset header fields also get list columns.
 * The form, the root FormAp, the entity metadata and its MainEntity share one new id, which becomes
 * the saved form's id.
 */
package kd.bos.designer.ai.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.designer.ai.copilot.engine.handler.EntityOperationHandler;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.filter.FilterContainerAp;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ToolbarAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.ComboListColumnAp;
import kd.bos.metadata.list.DecimalListColumnAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.report.ReportFilterAp;
import kd.bos.metadata.report.ReportFormAp;
import kd.bos.metadata.report.ReportListAp;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 表单骨架构建服务。
 *
 * <p>按模型类型与模板在内存中构建表单元数据与实体元数据骨架，不落库；由调用方补充字段后一次保存。</p>
 *
 * <p>模板内容（固定描述）：</p>
 * <ul>
 *   <li>bos_basetpl：编码 number、名称 name、数据状态 status、使用状态 enable</li>
 *   <li>bos_basetreetpl：bos_basetpl + 上级 parent、长编码 longnumber、级次 level、是否叶子 isleaf</li>
 *   <li>bos_baseorgtpl：bos_basetpl + 创建组织 createorg（主业务组织）、使用组织 useorg</li>
 *   <li>bos_basegrouptpl：bos_basetpl + 分组 group</li>
 *   <li>bos_basegrouporgtpl：bos_basegrouptpl + 创建组织、使用组织</li>
 *   <li>bos_basetreeorgtpl：bos_basetreetpl + 创建组织、使用组织</li>
 *   <li>默认单据模板（未指定模板的单据类模型）：单据编号 billno、单据状态 billstatus、单据体 entryentity</li>
 * </ul>
 * <p>基础资料模板只用于基础资料模型；与模型不匹配或未知的模板按模型默认骨架处理。</p>
 */
public class BillScaffoldService {

    /**
     * Uses java.util.logging. Each message is prefixed with [BillScaffold], so scaffold entries
     * can be picked out of the host log.
     */
    private static final Logger LOG = Logger.getLogger(BillScaffoldService.class.getName());

    /**
     * The resource project passed to every ResManager.loadKDString call. Together with the
     * BillScaffoldService_n keys, it identifies each localized label built here.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /** 表名最大长度，与执行服务一致 */
    private static final int MAX_TABLE_NAME = 25;

    /** 标识符最大长度，与执行服务一致 */
    private static final int MAX_DB_IDENTIFIER = 36;

    /** 基础资料类模型 */
    private static final List<String> BASE_MODELS = Arrays.asList("BaseFormModel", "WideTableBaseFormModel");

    /** 使用默认单据模板的单据类模型 */
    private static final List<String> BILL_MODELS = Arrays.asList("BillFormModel", "LogBillFormModel",
            "WideTableBillFormModel");

    /** 带列表元数据的模型（BillFormAp 根节点） */
    private static final List<String> LIST_MODELS = Arrays.asList("BillFormModel", "LogBillFormModel",
            "WideTableBillFormModel", "BaseFormModel", "WideTableBaseFormModel", "KMModel", "BalanceModel");

    /**
     * Compared with equals, so it must match exactly and with the same case. The model lists above
     * are also checked with List.contains, so every model type lookup in this class is exact.
     */
    private static final String REPORT_MODEL = "ReportFormModel";

    /** 基础资料模板共有的字段 */
    private static final List<String> BASE_FIELDS = Arrays.asList("number", "name", "status", "enable");
    /** 树形基础资料模板追加的字段 */
    private static final List<String> TREE_FIELDS = Arrays.asList("parent", "longnumber", "level", "isleaf");
    /** 分组基础资料模板追加的字段 */
    private static final List<String> GROUP_FIELDS = Collections.singletonList("group");
    /** 组织控制基础资料模板追加的字段（createorg 为主业务组织） */
    private static final List<String> ORG_FIELDS = Arrays.asList("createorg", "useorg");

    /** 基础资料模板：模板编号 → 预置内容 */
    private static final Map<String, Template> BASE_TEMPLATES = new LinkedHashMap<>();

    /** 默认单据模板：单据编号、单据状态与单据体 */
    private static final Template DEFAULT_BILL_TEMPLATE =
            new Template("(default bill)", true, Arrays.asList("billno", "billstatus"));

    static {
        // Each base template joins its field groups in the order given. bos_basetpl presets four
        // fields: number, name, status and enable. The later entries append their groups after
        // these, so the first four header indexes are the same across all base templates.
        BASE_TEMPLATES.put("bos_basetpl", new Template("bos_basetpl", false, BASE_FIELDS));
        BASE_TEMPLATES.put("bos_basetreetpl", new Template("bos_basetreetpl", false, BASE_FIELDS, TREE_FIELDS));
        BASE_TEMPLATES.put("bos_baseorgtpl", new Template("bos_baseorgtpl", false, BASE_FIELDS, ORG_FIELDS));
        BASE_TEMPLATES.put("bos_basegrouptpl", new Template("bos_basegrouptpl", false, BASE_FIELDS, GROUP_FIELDS));
        // BASE_FIELDS, GROUP_FIELDS and ORG_FIELDS give seven keys in this order: number, name,
        // status, enable, group, createorg, useorg. The position of each key becomes its header
        // index and the order of its list column.
        BASE_TEMPLATES.put("bos_basegrouporgtpl",
                new Template("bos_basegrouporgtpl", false, BASE_FIELDS, GROUP_FIELDS, ORG_FIELDS));
        BASE_TEMPLATES.put("bos_basetreeorgtpl",
                new Template("bos_basetreeorgtpl", false, BASE_FIELDS, TREE_FIELDS, ORG_FIELDS));
    }

    /**
     * The class only has static members, so it is never instantiated.
     */
    private BillScaffoldService() {
    }

    /**
     * 骨架构建结果。
     */
    public static class ScaffoldResult {

        /** 表单 ID（同时为实体元数据 ID、根控件 ID、主实体 ID），保存时沿用 */
        public final String formId;

        /** 功能分组 ID，用于注册到应用 */
        public final String bizUnitId;

        /** 实体元数据骨架（items[0] 为 MainEntity） */
        public final EntityMetadata entityMeta;

        /** 表单元数据骨架 */
        public final FormMetadata formMeta;

        /**
         * Package-private constructor with final fields. Callers read the result but cannot build
         * or change one themselves.
         */
        ScaffoldResult(String formId, String bizUnitId, EntityMetadata entityMeta, FormMetadata formMeta) {
            this.formId = formId;
            this.bizUnitId = bizUnitId;
            this.entityMeta = entityMeta;
            this.formMeta = formMeta;
        }
    }

    /**
     * 在内存中构建表单骨架（不保存）。
     *
     * @param formKey        表单编码（同时为实体编码、主实体 Key）
     * @param formName       表单名称，为空时用 formKey
     * @param bizAppId       应用 ID
     * @param templateNumber {@code [选填]} 模板编号，为空时按模型类型取默认骨架
     * @param modelType      模型类型，如 BillFormModel、BaseFormModel、ReportFormModel
     * @param bizUnitId      功能分组 ID
     * @return 骨架结果
     * @throws IllegalArgumentException formKey 或 modelType 为空时抛出
     */
    public static ScaffoldResult createScaffold(String formKey, String formName, String bizAppId,
                                                String templateNumber, String modelType, String bizUnitId) {
        // Both checks run before any id is generated or any metadata is built. A null or blank
        // argument therefore fails without side effects.
        if (formKey == null || formKey.trim().isEmpty()) {
            throw new IllegalArgumentException(ResManager.loadKDString("创建表单骨架失败：表单编码不能为空", "BillScaffoldService_0", BOS_DESIGNER_AI));
        }
        if (modelType == null || modelType.trim().isEmpty()) {
            throw new IllegalArgumentException(ResManager.loadKDString("创建表单骨架失败：模型类型不能为空", "BillScaffoldService_1", BOS_DESIGNER_AI));
        }
        // The key is trimmed and used everywhere. A non-blank formName is kept as given,
        // surrounding blanks included. A null or blank name falls back to the trimmed key.
        String key = formKey.trim();
        String name = formName != null && !formName.trim().isEmpty() ? formName : key;
        // Template resolution does not throw. An unknown or mismatched template number only logs a
        // warning and falls back to the model default, which may be null for a blank skeleton.
        Template template = resolveTemplate(templateNumber, modelType);
        // This single id is reused for the entity metadata, the form metadata, the MainEntity and
        // the root FormAp. Any control or field whose parent is formId therefore hangs off the
        // root.
        String formId = DBServiceHelper.genStringId();
        // Both metadata headers record the current developer identity returned by MetadataUtil.
        String isv = MetadataUtil.getCurrentIsv();

        // ===== 实体元数据 =====
        EntityMetadata entityMeta = new EntityMetadata();
        // The same header values go to the form metadata below, so both records share id, key,
        // name, model type, app and identity.
        fillHeader(entityMeta, formId, key, name, modelType, bizAppId, isv);
        MainEntity mainEntity = new MainEntity();
        mainEntity.setId(formId);
        mainEntity.setKey(key);
        mainEntity.setName(new LocaleString(name));
        // A provisional table name; the execution service replaces it with the requirement's.
        mainEntity.setTableName(truncate("tk_" + key, MAX_TABLE_NAME));
        // The MainEntity is added before any template field. This keeps it at items[0], as
        // ScaffoldResult promises, with preset fields following in template order.
        entityMeta.getItems().add(mainEntity);

        // ===== 表单元数据 =====
        FormMetadata formMeta = new FormMetadata();
        fillHeader(formMeta, formId, key, name, modelType, bizAppId, isv);
        // Binds the layout to the entity metadata built above through the shared id.
        formMeta.setEntityId(formId);

        // Collects the preset fields in template order. The same list drives the header FieldAps
        // and the list columns, so both follow one ordering.
        List<Field<?>> headerFields = new ArrayList<>();
        if (template != null) {
            for (String fieldKey : template.fieldKeys) {
                // createTemplateField throws IllegalStateException for a key it does not know.
                // Every key in the template lists has a case, so this only fails if a list gains a
                // key without one.
                Field<?> field = createTemplateField(fieldKey, formId, entityMeta);
                // The index is the field's position among the preset fields. With bos_baseorgtpl,
                // createorg gets 4 and useorg gets 5.
                field.setIndex(headerFields.size());
                entityMeta.getItems().add(field);
                headerFields.add(field);
                // Organization-controlled base data takes its creating organization as main org.
                if ("createorg".equals(fieldKey)) {
                    // Only the org templates contain createorg. For every other template mainOrg
                    // stays unset.
                    mainEntity.setMainOrg(field.getId());
                }
            }
        }

        // A report model never gets a template from resolveTemplate, so headerFields is empty
        // here. The report layout has no header panel or list columns.
        if (REPORT_MODEL.equals(modelType)) {
            buildReportLayout(formMeta, formId, key, name);
        } else {
            FormAp rootAp;
            // KMModel and BalanceModel also get a BillFormAp with list metadata. They are not in
            // BILL_MODELS or BASE_MODELS, so they get no template and their list has no columns.
            if (LIST_MODELS.contains(modelType)) {
                BillFormAp billFormAp = new BillFormAp();
                billFormAp.setListMeta(buildListMeta(key, name, headerFields));
                rootAp = billFormAp;
            } else {
                rootAp = new FormAp();
            }
            // The root control reuses formId. Controls created with parentId formId attach
            // directly to it.
            rootAp.setId(formId);
            rootAp.setKey(key);
            rootAp.setName(new LocaleString(name));
            formMeta.getItems().add(rootAp);

            ToolbarAp toolbarAp = new ToolbarAp();
            // The toolbar takes index 0 and the content panel index 1 under the root, which fixes
            // their order on the form.
            initControl(toolbarAp, "tbmain", null, formId, 0);
            formMeta.getItems().add(toolbarAp);

            FlexPanelAp contentPanel = new FlexPanelAp();
            initControl(contentPanel, "contentpanel", null, formId, 1);
            // A column direction stacks the panel's children vertically: first the header
            // fieldset, then any entry chain added below.
            contentPanel.setDirection("column");
            formMeta.getItems().add(contentPanel);

            FieldsetPanelAp headerPanel = new FieldsetPanelAp();
            // The header fieldset is the first child (index 0) of the content panel. It is the
            // parent of every preset header FieldAp.
            initControl(headerPanel, "fs_baseinfo",
                    ResManager.loadKDString("基本信息", "BillScaffoldService_2", BOS_DESIGNER_AI),
                    contentPanel.getId(), 0);
            formMeta.getItems().add(headerPanel);

            int apIndex = 0;
            for (Field<?> field : headerFields) {
                // The FieldAp reuses the field's id and points back to it through fieldId and the
                // field object. This ties the layout control to its data field.
                FieldAp fieldAp = new FieldAp();
                fieldAp.setId(field.getId());
                fieldAp.setKey(field.getKey());
                fieldAp.setName(field.getName());
                fieldAp.setFieldId(field.getId());
                fieldAp.setField(field);
                fieldAp.setParentId(headerPanel.getId());
                // The counter starts at zero and follows the header list order. It therefore
                // matches the index given to each field.
                fieldAp.setIndex(apIndex++);
                formMeta.getItems().add(fieldAp);
            }

            // Only DEFAULT_BILL_TEMPLATE is built with hasEntry true. Base templates and the blank
            // skeleton get no entry.
            if (template != null && template.hasEntry) {
                addTemplateEntry(entityMeta, formMeta, formId, key, contentPanel.getId());
            }
        }

        // Both indexes are built last, after all entity items and layout controls have been added.
        entityMeta.createIndex(true);
        formMeta.createIndex(true);

        // A blank or null function-group id becomes null; any other value is trimmed.
        String resolvedUnitId = bizUnitId != null && !bizUnitId.trim().isEmpty() ? bizUnitId.trim() : null;
        // Logs the resolved template label, or (blank) when none applied, and the item counts.
        // This lets a caller check how much preset content was built.
        LOG.info("[BillScaffold] 骨架已构建: formKey=" + key + ", formId=" + formId + ", modelType=" + modelType
                + ", template=" + (template == null ? "(blank)" : template.label)
                + ", controls=" + formMeta.getItems().size() + ", entityItems=" + entityMeta.getItems().size());
        return new ScaffoldResult(formId, resolvedUnitId, entityMeta, formMeta);
    }

    /**
     * 解析模板：基础资料模板仅用于基础资料模型；未指定、未知或与模型不匹配时按模型默认骨架
     * （基础资料模型 → bos_basetpl，单据类模型 → 默认单据模板，其余 → 空白，返回 null）。
     */
    private static Template resolveTemplate(String templateNumber, String modelType) {
        // Only BaseFormModel and WideTableBaseFormModel may use a named template. All base
        // templates are for base-data forms.
        boolean baseModel = BASE_MODELS.contains(modelType);
        // A null template number is handled like an empty one, so the named lookup is skipped.
        String number = templateNumber != null ? templateNumber.trim() : "";
        if (!number.isEmpty()) {
            Template named = BASE_TEMPLATES.get(number);
            // A known template is returned only for a base model. "bos_basetreetpl" with
            // BillFormModel falls through, logs the mismatch, and ends with the default bill
            // template.
            if (named != null && baseModel) {
                return named;
            }
            // The warning says whether the number was unknown or known but not allowed for this
            // model. The fallback is the same in both cases.
            LOG.warning("[BillScaffold] 模板 " + number + (named == null ? " 未知" : " 不适用于模型 " + modelType)
                    + "，按模型默认骨架创建");
        }
        // Base models without a usable named template get bos_basetpl: number, name, status and
        // enable.
        if (baseModel) {
            return BASE_TEMPLATES.get("bos_basetpl");
        }
        // Only the three bill models in BILL_MODELS get the bill number, bill status and entry
        // preset.
        if (BILL_MODELS.contains(modelType)) {
            return DEFAULT_BILL_TEMPLATE;
        }
        // Null means a blank skeleton: no preset fields and no entry.
        return null;
    }

    /**
     * Writes the same identity and ownership values to either metadata kind, so form and entity
     * records cannot drift apart.
     */
    private static void fillHeader(AbstractMetadata meta, String formId, String key, String name,
                                   String modelType, String bizAppId, String isv) {
        meta.setId(formId);
        meta.setKey(key);
        meta.setName(new LocaleString(name));
        meta.setModelType(modelType);
        meta.setBizappId(bizAppId);
        meta.setIsv(isv);
    }

    private static void initControl(ControlAp<?> control, String key, String name,
                                    String parentId, int index) {
        // Each control gets a new short uuid. Only the root, the entry and the field controls
        // reuse ids from elsewhere.
        control.setId(Uuid8.generateShortUuid());
        control.setKey(key);
        // A null name leaves the control's name unset. The toolbar and the list controls are
        // created this way.
        if (name != null) {
            control.setName(new LocaleString(name));
        }
        control.setParentId(parentId);
        control.setIndex(index);
    }

    /**
     * 报表布局：ReportFormAp → 主工具栏、过滤控件（含常用过滤面板）、报表列表控件。
     */
    private static void buildReportLayout(FormMetadata formMeta, String formId, String key, String name) {
        // The report root also reuses formId, so its three children attach with parentId formId.
        ReportFormAp rootAp = new ReportFormAp();
        rootAp.setId(formId);
        rootAp.setKey(key);
        rootAp.setName(new LocaleString(name));
        formMeta.getItems().add(rootAp);

        ToolbarAp toolbarAp = new ToolbarAp();
        // The toolbar, filter control and report list take indexes 0, 1 and 2 under the report
        // root.
        initControl(toolbarAp, "tbmain", null, formId, 0);
        formMeta.getItems().add(toolbarAp);

        ReportFilterAp filterAp = new ReportFilterAp();
        initControl(filterAp, "reportfilterap",
                ResManager.loadKDString("过滤", "BillScaffoldService_3", BOS_DESIGNER_AI), formId, 1);
        formMeta.getItems().add(filterAp);

        FilterContainerAp commonFilterPanel = new FilterContainerAp();
        // The common-filter panel is a child of the filter control, not of the root. That is why
        // it is parented to filterAp's id.
        initControl(commonFilterPanel, "reportcommfilterpanelap",
                ResManager.loadKDString("常用过滤", "BillScaffoldService_4", BOS_DESIGNER_AI), filterAp.getId(), 0);
        formMeta.getItems().add(commonFilterPanel);

        ReportListAp reportListAp = new ReportListAp();
        initControl(reportListAp, "reportlistap", null, formId, 2);
        formMeta.getItems().add(reportListAp);
    }

    /**
     * 列表元数据：FormAp → BillListAp(_BillList_) → gridview → 模板表头字段的列表列。
     */
    private static FormMetadata buildListMeta(String formKey, String formName, List<Field<?>> headerFields) {
        FormMetadata listMeta = new FormMetadata();
        // One generated id is shared by the list metadata and its root FormAp, the same pattern
        // the main form uses with formId.
        String listId = Uuid8.generateShortUuid();
        listMeta.setId(listId);
        // The list form is keyed formKey + "_list", for example "demo_list" for form key demo.
        listMeta.setKey(formKey + "_list");
        listMeta.setName(new LocaleString(formName));
        listMeta.setModelType("BillListModel");

        FormAp listRoot = new FormAp();
        listRoot.setId(listId);
        listRoot.setKey(formKey + "_list");
        listRoot.setName(new LocaleString(formName));
        listMeta.getItems().add(listRoot);

        BillListAp billListAp = new BillListAp();
        initControl(billListAp, "_BillList_", null, listId, 0);
        // The list binds to the form by key, not by formId.
        billListAp.setEntityId(formKey);
        billListAp.setQueryType("1");
        listMeta.getItems().add(billListAp);

        ContainerAp<Object> gridView = new ContainerAp<>();
        initControl(gridView, "gridview", null, billListAp.getId(), 0);
        listMeta.getItems().add(gridView);

        int index = 0;
        for (Field<?> field : headerFields) {
            // Column types follow the execution service's list-column rule.
            ListColumnAp column;
            // Integer fields get a decimal column and combo fields a combo column; all others get
            // a plain column. Among preset fields, level is the only integer field, and status,
            // enable and billstatus are combos.
            if (field instanceof IntegerField) {
                column = new DecimalListColumnAp();
            } else if (field instanceof ComboField) {
                column = new ComboListColumnAp();
            } else {
                column = new ListColumnAp();
            }
            column.setId(Uuid8.generateShortUuid());
            // "listcol_" is eight characters, so keys longer than 28 characters are cut to fit 36.
            // The preset keys are all well below that.
            column.setKey(truncate("listcol_" + field.getKey(), MAX_DB_IDENTIFIER));
            column.setName(field.getName());
            column.setParentId(gridView.getId());
            // The column refers to its field by key.
            column.setListFieldId(field.getKey());
            column.setIndex(index++);
            listMeta.getItems().add(column);
        }
        // The list indexes are built after its last column is added, in the same way the main
        // metadata is indexed.
        listMeta.createIndex(true);
        return listMeta;
    }

    /**
     * 默认单据模板的单据体：EntryEntity(entryentity) + 高级容器链 + EntryAp，并注册分录操作。
     */
    private static void addTemplateEntry(EntityMetadata entityMeta, FormMetadata formMeta, String formId,
                                         String formKey, String contentPanelId) {
        // The preset entry always uses the key entryentity, so a form from this template has
        // exactly one entry with that key.
        String entryKey = "entryentity";
        String entryName = ResManager.loadKDString("单据体", "BillScaffoldService_5", BOS_DESIGNER_AI);
        // The entry entity and its EntryAp share this id, and EntryAp.entryId points to it.
        String entryId = Uuid8.generateShortUuid();

        EntryEntity entry = new EntryEntity();
        entry.setId(entryId);
        entry.setKey(entryKey);
        entry.setName(new LocaleString(entryName));
        // The suffix survives truncation, so the entry table never equals the main table.
        entry.setTableName(truncate("tk_" + formKey, MAX_TABLE_NAME - 2) + "_e");
        // The entry's parent is the main entity, through the shared formId.
        entry.setParentId(formId);
        // The entry uses the primary key column FEntryId and the sequence column FSeq, and starts
        // with one default row.
        entry.setEntryPkFieldName("FEntryId");
        entry.setSeqFieldName("FSeq");
        entry.setDefaultRows(1);
        entityMeta.getItems().add(entry);

        // A new handler with its own ObjectMapper builds the advanced-container chain under the
        // content panel. Only the chain's childPanelId is used afterwards.
        EntityOperationHandler.AdvConChainResult chain = new EntityOperationHandler(new ObjectMapper())
                .createAdvConChain(entryKey, entryName, entryId, false, entityMeta, formMeta, contentPanelId, false);

        EntryAp entryAp = new EntryAp();
        entryAp.setId(entryId);
        entryAp.setKey(entryKey);
        entryAp.setName(new LocaleString(entryName));
        entryAp.setEntryId(entryId);
        // The entry grid sits inside the chain's child panel rather than directly in the content
        // panel.
        entryAp.setParentId(chain.childPanelId);
        entryAp.setShowSeq(true);
        entryAp.setShowSelChexkbox(true);
        formMeta.getItems().add(entryAp);
    }

    /**
     * Cuts by character count and expects a non-null value. For a 26-character form key, "tk_"
     * plus the key is 29 characters and is cut to 25 for the main table. For the entry it is cut
     * to 23 and gets "_e" appended, which again gives 25.
     */
    private static String truncate(String value, int max) {
        return value.length() > max ? value.substring(0, max) : value;
    }

    /**
     * 基础资料引用：按编号解析表单 ID，解析不到时沿用编号。
     */
    private static String resolveFormId(String number) {
        // Any exception from the lookup is caught and logged. The form number is then used as the
        // reference, so scaffolding never fails here.
        try {
            String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
            // A null or blank id from the lookup also falls back to the form number.
            if (id != null && !id.trim().isEmpty()) {
                return id.trim();
            }
        } catch (Exception e) {
            LOG.warning("[BillScaffold] 基础资料编号解析失败，沿用编号: " + number + ", " + e.getMessage());
        }
        return number;
    }

    /**
     * 模板预置字段：按字段 Key 给出类型、名称、列名、必录、默认值与引用的固定描述。
     */
    private static Field<?> createTemplateField(String fieldKey, String formId, EntityMetadata entityMeta) {
        // Each case sets the field class, label and column; the shared settings follow the switch.
        // mustInput stays false unless a case sets it.
        Field<?> field;
        String name;
        String column;
        boolean mustInput = false;
        switch (fieldKey) {
            case "number":
                field = new TextField();
                name = ResManager.loadKDString("编码", "BillScaffoldService_10", BOS_DESIGNER_AI);
                column = "FNUMBER";
                // Number, name, createorg and useorg are the only preset fields marked as
                // must-input.
                mustInput = true;
                break;
            case "name":
                field = new MuliLangTextField();
                name = ResManager.loadKDString("名称", "BillScaffoldService_11", BOS_DESIGNER_AI);
                column = "FNAME";
                mustInput = true;
                break;
            case "status":
                field = createStatusCombo();
                name = ResManager.loadKDString("数据状态", "BillScaffoldService_12", BOS_DESIGNER_AI);
                column = "FSTATUS";
                break;
            case "enable":
                ComboField enable = new ComboField();
                // The enable combo stores "0" for disabled and "1" for enabled, and defaults to
                // "1".
                enable.getItems().add(new ComboItem(1, new LocaleString(ResManager.loadKDString("禁用", "BillScaffoldService_17", BOS_DESIGNER_AI)), "0"));
                enable.getItems().add(new ComboItem(2, new LocaleString(ResManager.loadKDString("可用", "BillScaffoldService_18", BOS_DESIGNER_AI)), "1"));
                enable.setDefValue("1");
                field = enable;
                name = ResManager.loadKDString("使用状态", "BillScaffoldService_16", BOS_DESIGNER_AI);
                column = "FENABLE";
                break;
            case "parent":
                // The tree parent refers to the form being created.
                BasedataField parent = new BasedataField();
                // The tree parent refers to formId itself, so each record of the new form can
                // point to another record of the same form.
                parent.setBaseEntityId(formId);
                field = parent;
                name = ResManager.loadKDString("上级", "BillScaffoldService_20", BOS_DESIGNER_AI);
                column = "FPARENTID";
                break;
            case "longnumber":
                field = new TextField();
                name = ResManager.loadKDString("长编码", "BillScaffoldService_21", BOS_DESIGNER_AI);
                column = "FLONGNUMBER";
                break;
            case "level":
                field = new IntegerField();
                name = ResManager.loadKDString("级次", "BillScaffoldService_22", BOS_DESIGNER_AI);
                column = "FLEVEL";
                break;
            case "isleaf":
                field = new CheckBoxField();
                name = ResManager.loadKDString("是否叶子", "BillScaffoldService_23", BOS_DESIGNER_AI);
                column = "FISLEAF";
                break;
            case "group":
                // The group base data is chosen later in the designer, so no reference is preset.
                field = new BasedataField();
                name = ResManager.loadKDString("分组", "BillScaffoldService_24", BOS_DESIGNER_AI);
                column = "FGROUPID";
                break;
            case "createorg":
                OrgField createOrg = new OrgField();
                // createorg and useorg each run their own lookup, so the org templates resolve
                // bos_org twice.
                createOrg.setBaseEntityId(resolveFormId("bos_org"));
                field = createOrg;
                name = ResManager.loadKDString("创建组织", "BillScaffoldService_25", BOS_DESIGNER_AI);
                column = "FCREATEORGID";
                mustInput = true;
                break;
            case "useorg":
                OrgField useOrg = new OrgField();
                useOrg.setBaseEntityId(resolveFormId("bos_org"));
                field = useOrg;
                name = ResManager.loadKDString("使用组织", "BillScaffoldService_26", BOS_DESIGNER_AI);
                column = "FUSEORGID";
                mustInput = true;
                break;
            case "billno":
                field = new TextField();
                name = ResManager.loadKDString("单据编号", "BillScaffoldService_27", BOS_DESIGNER_AI);
                column = "FBILLNO";
                break;
            case "billstatus":
                field = createStatusCombo();
                name = ResManager.loadKDString("单据状态", "BillScaffoldService_28", BOS_DESIGNER_AI);
                column = "FBILLSTATUS";
                break;
            default:
                // Reached only when a template list names a key that has no case in this switch.
                throw new IllegalStateException("unknown template field: " + fieldKey);
        }
        // Each preset field gets a new short id and has the main entity (formId) as its parent.
        // The field is linked to the entity metadata it is added to.
        field.setId(Uuid8.generateShortUuid());
        field.setKey(fieldKey);
        field.setName(new LocaleString(name));
        field.setFieldName(column);
        field.setMustInput(mustInput);
        field.setParentId(formId);
        field.setEntityMetadata(entityMeta);
        return field;
    }

    /** 数据状态 / 单据状态：A 暂存、B 已提交、C 已审核，默认 A。 */
    private static ComboField createStatusCombo() {
        // Shared by status and billstatus. Items are numbered 1 to 3 with values A, B and C, and
        // the default is A.
        ComboField combo = new ComboField();
        combo.getItems().add(new ComboItem(1, new LocaleString(ResManager.loadKDString("暂存", "BillScaffoldService_13", BOS_DESIGNER_AI)), "A"));
        combo.getItems().add(new ComboItem(2, new LocaleString(ResManager.loadKDString("已提交", "BillScaffoldService_14", BOS_DESIGNER_AI)), "B"));
        combo.getItems().add(new ComboItem(3, new LocaleString(ResManager.loadKDString("已审核", "BillScaffoldService_15", BOS_DESIGNER_AI)), "C"));
        combo.setDefValue("A");
        return combo;
    }

    /**
     * 模板：预置表头字段（按顺序）与是否带单据体。
     */
    private static final class Template {

        private final String label;
        private final boolean hasEntry;
        private final List<String> fieldKeys = new ArrayList<>();

        @SafeVarargs
        private Template(String label, boolean hasEntry, List<String>... fieldGroups) {
            this.label = label;
            this.hasEntry = hasEntry;
            // Groups are appended in the order given and duplicates are not removed. The
            // constructor calls pass disjoint groups, so each key appears once.
            for (List<String> group : fieldGroups) {
                fieldKeys.addAll(group);
            }
        }
    }
}
