/*
 * Applies metadata operations to a form's two models at once: the data model (the flat
 * EntityMetadata items plus each parent entity's own item list) and the layout model (FormMetadata
 * controls, plus list columns). Adding a field validates the request, builds a Field through
 * FieldCreatorRegistry or the FlexField branch, and runs type-specific bindings that turn other
 * field keys or form numbers into ids. It then inserts the field after an optional afterField and
 * creates a FieldAp, EntryFieldAp or CardEntryFieldAp under the resolved container. Removal
 * cascades through every item whose parentId chain leads to the removed id, and moving rewrites
 * parentId and may swap the control class. Property setters patch an existing item or control by
 * path string and log the paths they skip. No state is kept between calls: every method mutates
 * the metadata objects passed in, and nothing here saves them.
 */
package kd.bos.designer.ai.copilot.engine.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.ai.copilot.model.MetaOp;
import kd.bos.designer.ai.copilot.model.MetaTarget;
import kd.bos.designer.ai.service.FieldCreatorRegistry;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.ExchangeRateField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.businessfield.ItemClassField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.businessfield.RefBillField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.FormulaField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.metadata.entity.commonfield.StepperField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.cardentry.CardEntryViewAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 字段操作处理器：添加、删除、移动字段，以及字段属性与表单控件属性的设置。
 */
public class FieldOperationHandler {

    /**
     * Uses java.util.logging. Every non-fatal skip in this class is reported here as a warning
     * instead of being thrown, such as an unparsable number, an unmatched key or an unsupported
     * path. The log is therefore the only trace of an operation that was applied only in part.
     */
    private static final Logger log = Logger.getLogger(FieldOperationHandler.class.getName());
    /**
     * Passed as the third argument to every ResManager.loadKDString call in this class, after each
     * message's resource key.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    public FieldOperationHandler(ObjectMapper objectMapper) {
    }

    // ------------------------------------------------------------------ //
    // 校验委托
    // ------------------------------------------------------------------ //

    /**
     * 字段添加权限校验（委托 {@link FieldValidation#canAddField}）。
     */
    public ControlValidation.ValidationResult canAddField(EntityMetadata entityMeta, FormMetadata formMeta,
                                                          String parentEntityKey, String fieldType) {
        // Pre-check before a concrete field exists: fieldKey and columnName go to FieldValidation
        // as null, so only the type and the parent entity are judged. applyAddField repeats the
        // check later with the real key and column name.
        return FieldValidation.canAddField(entityMeta, formMeta, null, fieldType, null, parentEntityKey);
    }

    /**
     * 实体添加权限校验（委托 {@link FieldValidation#canAddEntry}）。
     */
    public ControlValidation.ValidationResult canAddEntry(EntityMetadata entityMeta, FormMetadata formMeta,
                                                          String entryKey, String entryType, String parentEntityKey) {
        // Passes every argument through unchanged. In this delegate the parent entity key comes
        // last, as it does in the canAddField delegate call, even though the public parameter
        // order differs.
        return FieldValidation.canAddEntry(entityMeta, formMeta, entryKey, entryType, parentEntityKey);
    }

    // ------------------------------------------------------------------ //
    // add_field
    // ------------------------------------------------------------------ //

    /**
     * add_field：添加字段（数据模型 + 表单控件）。
     */
    public void applyAddField(MetaOp op, EntityMetadata entityMeta, FormMetadata formMeta) {
        // target.getValue() is the new field's key. target.getParentScope() names the owning
        // entity and may be filled in from extra below.
        MetaTarget target = op.getTarget();

        // op.getValue() must be a Map holding the field definition: fieldType or dataType, name,
        // columnName, mustInput, defValue and the type-specific keys. Any other type fails this
        // cast with ClassCastException before the null check is reached.
        @SuppressWarnings("unchecked")
        Map<String, Object> fieldDef = (Map<String, Object>) op.getValue();
        if (fieldDef == null) {
            throw new RuntimeException(ResManager.loadKDString("add field 缺少 value 定义", "MetaOpsApplier_5", BOS_DESIGNER_AI));
        }

        // extra is optional and may be null. It can carry parentEntity, panelKey and the placement
        // key that MetaOpsUtils.resolveAfterKey reads for both inserts.
        Map<String, Object> extra = op.getExtra();

        // 单向桥接：extra 字段 → target 字段
        bridgeParentEntityToScope(extra, target);

        String fieldKey = target.getValue();
        // fieldType wins when both keys are present; dataType is read only when fieldType is
        // absent or null. Either value must be a String, or the cast fails.
        String fieldType = (String) fieldDef.get("fieldType");
        if (fieldType == null) {
            fieldType = (String) fieldDef.get("dataType"); // fallback：兼容 dataType
        }
        if (fieldType == null) {
            throw new RuntimeException(ResManager.loadKDString("add field 缺少 fieldType（或 dataType），无法确定字段类型", "FieldOperationHandler_NoType", BOS_DESIGNER_AI));
        }
        // name is optional. When it is null, both the field and its control use the key as their
        // display name.
        String fieldName = (String) fieldDef.get("name");
        // columnName：调用方必须显式提供，框架不生成、不推断
        String columnName = requireColumnName(fieldKey, (String) fieldDef.get("columnName"));
        // mustInput has three states: null leaves the new instance's own default untouched, and
        // only an explicit Boolean is applied below.
        Boolean mustInput = (Boolean) fieldDef.get("mustInput");

        // Read after the bridge, so a parentEntity that arrives only in extra is already in
        // parentScope when the validator and both parent resolvers see it.
        String parentEntityKey = target.getParentScope();

        // Validation runs before any id is generated or either model is touched. A rejected add
        // therefore leaves both metadata objects unchanged.
        ControlValidation.ValidationResult validation = FieldValidation.canAddField(entityMeta, formMeta, fieldKey, fieldType, columnName, parentEntityKey);
        if (!validation.isAllowed()) {
            throw new RuntimeException(String.format(ResManager.loadKDString("字段添加校验失败: %1$s", "FieldOperationHandler_1", BOS_DESIGNER_AI), validation.getReason()));
        }

        // This one id becomes the Field's id and, later, both the id and the fieldId of its
        // control, which links the two models.
        String fieldId = DBServiceHelper.genStringId();

        // ---- 1. 解析 parentId ----
        String entityParentId = resolveEntityParentId(target, entityMeta);

        // ---- 2. 创建字段实例 ----
        Field<?> field = createFieldInstance(fieldType, fieldDef, entityMeta, entityParentId);

        // Key, name, column and parentId must be set before the type-specific step. The range
        // bindings read getKey and getFieldName, and the radio group reads getKey and getName to
        // derive its own key, name and column.
        field.setId(fieldId);
        field.setKey(fieldKey);
        field.setName(new LocaleString(fieldName != null ? fieldName : fieldKey));
        field.setFieldName(columnName);
        field.setParentId(entityParentId);
        if (mustInput != null) {
            field.setMustInput(mustInput);
        }

        // ---- 3. 类型特定配置 ----
        applyFieldSpecificProperties(field, fieldType, fieldDef, entityMeta, formMeta, entityParentId);

        // ---- 3.5 ComboField 选项填充 ----
        fillComboFieldItems(field, fieldDef);

        // ---- 3.6 默认值设定 ----
        applyDefValueOnAdd(field, fieldDef);

        // ---- 4. 插入数据实体模型（精确插入）----
        insertEntityField(entityMeta, field, extra);

        // ---- 5. 同步插入表单控件 ----
        String formControlParentId = resolveFormControlParentId(target, entityMeta, formMeta);
        // A panelKey in extra overrides the container chosen from parentScope, but only when a
        // container with that key exists; otherwise the scope-based parent stays.
        formControlParentId = applyPanelKeyOverride(extra, formMeta, formControlParentId);
        // Decides the control class: entry fields get EntryFieldAp or CardEntryFieldAp, and header
        // fields get a plain FieldAp.
        boolean isEntry = MetaOpsUtils.isEntryField(entityParentId, entityMeta);
        // Control creation and insertion run after the field is already in the data model. An
        // exception from here on leaves the field inserted without a control.
        FieldAp fieldAp = createFieldAp(fieldId, fieldKey, fieldName, formControlParentId, field, isEntry, formMeta);
        insertFormFieldAp(formMeta, fieldAp, extra);
    }

    /** defValue 赋值：按字段类型分支，但调用方不感知。 */
    private void applyDefValueOnAdd(Field<?> field, Map<String, Object> fieldDef) {
        // Only a present, non-null defValue is applied. String.valueOf turns a Boolean true into
        // "true" and a Double 12.5 into "12.5" before the type-specific conversion.
        Object raw = fieldDef.get("defValue");
        if (raw == null) {
            return;
        }
        String strVal = String.valueOf(raw);
        // Runs after fillComboFieldItems, so a combo default is set once its options exist. The
        // value is not checked against those options.
        applyDefValueSet(field, strVal, "applyAddField");
    }

    /**
     * 将字符串值按字段类型转换为对应的 defValue 类型并写入字段对象。
     *
     * <p>支持：CheckBoxField / ComboField / DecimalField / TextField / LargeTextField / MuliLangTextField。
     * 其他字段类型跳过并记录 warning。</p>
     *
     * @param field 字段对象
     * @param strVal 默认值字符串
     * @param logCtx 日志上下文标签（区分 add_field / set_property 调用方）
     */
    private void applyDefValueSet(Object field, String strVal, String logCtx) {
        // The first matching instanceof branch wins, so LargeTextField and MuliLangTextField are
        // tested before the broader TextField check. CheckBoxField uses Boolean.parseBoolean: only
        // "true" in any letter case gives true, and anything else, including "1", gives false.
        if (field instanceof CheckBoxField) {
            ((CheckBoxField) field).setDefValue(Boolean.parseBoolean(strVal));
        } else if (field instanceof ComboField) {
            ((ComboField) field).setDefValue(strVal);
        } else if (field instanceof DecimalField) {
            // An unparsable number such as "12,5" is logged and dropped. The field keeps whatever
            // default it already had, and the calling operation continues.
            try {
                ((DecimalField) field).setDefValue(new java.math.BigDecimal(strVal));
            } catch (NumberFormatException e) {
                log.warning("[FieldHandler] " + logCtx + " defValue 转 BigDecimal 失败: " + strVal);
            }
        } else if (field instanceof LargeTextField) {
            ((LargeTextField) field).setDefValue(strVal);
        } else if (field instanceof MuliLangTextField) {
            ((MuliLangTextField) field).setDefValue(strVal);
        } else if (field instanceof TextField) {
            ((TextField) field).setDefValue(strVal);
        } else {
            // An unsupported type is not an error: the add or set_property still succeeds, and the
            // warning names the field class.
            log.warning("[FieldHandler] " + logCtx + " " + String.format(ResManager.loadKDString("defValue 未直接支持字段类型 %1$s；如需为该类型设置默认值，请在字段创建后通过 setProperties DefValue / DefValueDesign 复杂属性追加设置。", "FieldOperationHandler_DefValueUnsupported", BOS_DESIGNER_AI), field.getClass().getSimpleName()));
        }
    }

    /**
     * 单向桥接：从 extra 读取 parentEntity，赋值给 target.parentScope（如果 parentScope 为空）。
     *
     * <p>parentScope 已有值且与 extra.parentEntity 不一致时，记录 warning 并以 parentScope 为准。
     * extra=null 时直接跳过。</p>
     */
    private void bridgeParentEntityToScope(Map<String, Object> extra, MetaTarget target) {
        // With no extra, or no parentEntity in it, target keeps its parentScope, which may be
        // null. resolveEntityParentId then falls back to the MainEntity.
        if (extra == null) return;
        Object parentEntityObj = extra.get("parentEntity");
        if (parentEntityObj == null) return;
        // The value must be a String; other types fail this cast.
        String parentEntityName = (String) parentEntityObj;
        // Warns only on a real conflict, where both values are non-empty and different. Example:
        // parentEntity "entry_a" with parentScope "entry_b" logs this warning and keeps "entry_b".
        if (!parentEntityName.isEmpty()
                && target.getParentScope() != null && !target.getParentScope().isEmpty()
                && !parentEntityName.equals(target.getParentScope())) {
            log.warning("[FieldHandler] bridgeParentEntityToScope: extra.parentEntity='"
                    + parentEntityName + "' conflicts with target.parentScope='"
                    + target.getParentScope() + "', using parentScope as priority");
        }
        // Copies only into a null or empty scope, so the bridge never overwrites an existing
        // scope. An empty parentEntity is ignored.
        if (!parentEntityName.isEmpty()
                && (target.getParentScope() == null || target.getParentScope().isEmpty())) {
            target.setParentScope(parentEntityName);
        }
    }

    /**
     * 要求调用方显式提供 columnName，框架不生成。
     */
    private String requireColumnName(String fieldKey, String columnName) {
        // An empty string counts as missing, so columnName must be a non-empty String in fieldDef.
        // No physical column name is ever derived from the key.
        if (columnName == null || columnName.isEmpty()) {
            throw new RuntimeException("[FieldHandler] add field '" + fieldKey
                    + "': columnName is required but missing. Caller must provide columnName in fieldDef.");
        }
        return columnName;
    }

    /**
     * 创建字段对象实例。FlexField 走专用分支（需要 flexType + refBaseFieldId），
     * 其他字段由 {@link FieldCreatorRegistry} 按类型名实例化。
     */
    private Field<?> createFieldInstance(String fieldType, Map<String, Object> fieldDef,
                                         EntityMetadata entityMeta, String entityParentId) {
        // Every type except FlexField is built bare by the registry and is configured afterwards
        // by applyAddField.
        if (!"FlexField".equals(fieldType)) {
            return FieldCreatorRegistry.createBare(fieldType);
        }
        // MetaOpsUtils resolves both flexType and the referenced basedata field id from fieldDef.
        // The reference lookup also receives entityParentId, so the owning entity is available to
        // it.
        Integer flexTypeId = MetaOpsUtils.parseFlexTypeFromDef(fieldDef);
        String refId = MetaOpsUtils.resolveFlexRefBaseFieldId(fieldDef, entityMeta, entityParentId);
        Field<?> refField = refId != null ? MetaOpsUtils.findEntityFieldById(entityMeta, refId) : null;

        // All four conditions must hold. For example, flexType 0, a missing refId, or a refId that
        // points to a field which is not a BasedataField each abort the add with one exception
        // that prints both values.
        if (flexTypeId == null || flexTypeId <= 0 || refId == null || !(refField instanceof BasedataField)) {
            throw new RuntimeException(String.format(ResManager.loadKDString("FlexField 创建失败：需要 flexType(>0) 和指向 BasedataField 的 refBaseFieldId；flexType=%1$s, refId=%2$s", "FieldOperationHandler_FlexFail", BOS_DESIGNER_AI), flexTypeId, refId));
        }

        // Only flexType and refBaseFieldId are set here. Id, key, name and column are applied by
        // applyAddField, as for any other field.
        FlexField ff = new FlexField();
        ff.setFlexType(flexTypeId);
        ff.setRefBaseFieldId(refId);
        return ff;
    }

    /**
     * 按字段类型做特定配置。各委托方法在类型不匹配或参数缺省时自行返回，调用方可无条件调用。
     */
    private void applyFieldSpecificProperties(Field<?> field, String fieldType, Map<String, Object> fieldDef,
                                              EntityMetadata entityMeta, FormMetadata formMeta, String parentId) {
        // Dispatch is by the requested type name, not the instance class, so a type name missing
        // from these cases gets no extra configuration. Each helper rechecks the instance type and
        // returns quietly on a mismatch, so a wrong pairing is harmless.
        switch (fieldType) {
            case "BasedataField":
            case "MulBasedataField":
            case "OrgField":
            case "UserField":
            case "MobBasedataField":
            case "AssistantField":
                // The general basedata family shares one binding: only basedataNumber is read, and
                // it is resolved to a form id.
                bindBasedataEntity(field, fieldDef);
                break;

            case "DateRangeField":
            case "TimeRangeField":
                // DateRangeField / TimeRangeField：绑定起止子字段 key/name
                applyRangeFieldBindings(field, fieldDef, entityMeta, formMeta, parentId);
                break;

            case "QtyField":
                // QtyField：绑定单位字段 unitFieldId
                bindQtyUnitField(field, fieldDef, entityMeta, parentId);
                break;

            case "RadioField":
                // RadioField：自动创建同实体 RadioGroupField 组合字段
                configureRadioFieldGroup(field, fieldDef, entityMeta, formMeta, parentId);
                break;

            case "AddressField":
            case "CityField":
            case "MaterielField":
            case "CustomerField":
            case "SupplierField":
            case "CurrencyField":
            case "UnitField":
            case "HRAdminOrgField":
            case "HRMulAdminOrgField":
            case "HRPositionField":
            case "HRMulPositionField":
            case "GroupField":
            case "ParentBasedataField":
            case "CostCenterField":
            case "ProdcutLineField":
            case "ProfitCenterField":
            case "AccountField":
            case "RequireTypeField":
                // 专用基础资料字段的基础资料实体绑定
                bindBasedataEntity(field, fieldDef);
                break;

            case "ExchangeRateField":
                // ExchangeRateField：绑定原币/汇率类型/汇率日期/标价法字段引用
                bindExchangeRateField(field, fieldDef, entityMeta, parentId);
                break;

            case "RefBillField":
                // RefBillField：绑定 billEntityId 或 refBillNumber→billEntityId
                bindRefBillField(field, fieldDef);
                break;

            case "FormulaField":
                // FormulaField：配置公式表达式
                configureFormulaField(field, fieldDef);
                break;

            case "StepperField":
                // StepperField：配置步进字段特性
                configureStepperField(field, fieldDef);
                break;

            case "ItemClassField":
                // ItemClassField：同时绑定基础资料+分类关联字段（类型字段/组织字段）
                bindBasedataEntity(field, fieldDef);
                bindItemClassField(field, fieldDef, entityMeta, parentId);
                break;

            case "AdminDivisionField":
                // AdminDivisionField：配置默认值/无数据显示文本
                configureAdminDivisionField(field, fieldDef);
                break;

            // Types such as TextField, DecimalField or ComboField need nothing here. Combo options
            // and default values are handled by the later steps of applyAddField.
            default:
                break;
        }
    }

    /**
     * 为基础资料字段绑定基础资料实体 ID：把 basedataNumber 解析为内部 ID，
     * 通过 setBaseEntityId 写入 BasedataField 或 MulBasedataField。
     * 未提供 basedataNumber 或解析失败时不做处理。
     */
    private void bindBasedataEntity(Field<?> field, Map<String, Object> fieldDef) {
        // Checks that the key is present, not what its value is. The resolved id is written only
        // to a BasedataField or MulBasedataField; for any other instance it is not used.
        if (!fieldDef.containsKey("basedataNumber")) return;
        String bdNum = String.valueOf(fieldDef.get("basedataNumber"));
        // Returns null when the number is blank or unknown. The field then stays unbound, and the
        // add still succeeds.
        String bdId = resolveBaseEntityId(bdNum);
        if (bdId == null) return;
        if (field instanceof BasedataField) {
            ((BasedataField) field).setBaseEntityId(bdId);
        } else if (field instanceof MulBasedataField) {
            ((MulBasedataField) field).setBaseEntityId(bdId);
        }
    }

    /**
     * QtyField 绑定单位字段：把 unitFieldKey 解析为 unitFieldId 写入 QtyField.unitFieldId。
     * 未提供 unitFieldKey 时内部短路，caller 无需显式 null-check。
     */
    private void bindQtyUnitField(Field<?> field, Map<String, Object> fieldDef,
                                  EntityMetadata entityMeta, String parentId) {
        if (!(field instanceof QtyField)) return;
        String unitFieldKey = fieldDef.containsKey("unitFieldKey")
                ? String.valueOf(fieldDef.get("unitFieldKey")) : null;
        if (unitFieldKey == null) return;
        // Prefers a unit field in the same entity as the quantity field. Example: unitFieldKey
        // "unit" exists in both the header and an entry, and parentId is the entry's id, so the
        // entry's unit is bound. An unknown key leaves unitFieldId unset, with no warning.
        String unitFieldId = findFieldIdByKey(entityMeta, unitFieldKey, parentId);
        if (unitFieldId == null) return;
        ((QtyField) field).setUnitFieldId(unitFieldId);
        log.info("[FieldHandler] QtyField bound UnitField: qtyKey=" + field.getKey()
                + ", unitFieldKey=" + unitFieldKey + ", unitFieldId=" + unitFieldId);
    }

    /**
     * RadioField 配置组合字段：创建同实体 RadioGroupField 字段，
     * 设置 RadioField.group 指向组合字段 ID，并把 RadioField.items 设为组合字段第一个选项的值。
     * 非 RadioField 类型时内部短路。
     */
    private void configureRadioFieldGroup(Field<?> field, Map<String, Object> fieldDef,
                                          EntityMetadata entityMeta, FormMetadata formMeta, String parentId) {
        if (!(field instanceof RadioField)) return;

        // Reads the key and name that applyAddField has already set; the group's key, name and
        // column are all derived from them.
        String fieldKey = field.getKey();
        String fieldName = field.getName() != null ? field.getName().toString() : null;

        // The group field gets its own fresh id, separate from the radio field's id. The radio
        // field later points at this id.
        String rgId = DBServiceHelper.genStringId();
        // Example: radio key "status" gives group key "status_grp" and column "fk_status_grp".
        // When the radio field has no name, the group is named "status_group".
        String rgKey = fieldKey + "_grp";
        RadioGroupField rgField = new RadioGroupField();
        rgField.setId(rgId);
        rgField.setKey(rgKey);
        rgField.setName(new LocaleString(fieldName != null
                ? String.format(ResManager.loadKDString("%1$s组", "MetaOpsApplier_16", BOS_DESIGNER_AI), fieldName)
                : fieldKey + "_group"));
        String rgColumnName = "fk_" + rgKey;
        boolean rgColumnNameConflict = false;
        // Scans the physical column names of every Field in the flat item list. The check
        // therefore covers all entities of the form, not just the owning one.
        for (EntityItem existingItem : entityMeta.getItems()) {
            if (!(existingItem instanceof Field)) continue;
            String existingColName = ((Field<?>) existingItem).getFieldName();
            if (rgColumnName.equals(existingColName)) {
                rgColumnNameConflict = true;
                break;
            }
        }
        if (rgColumnNameConflict) {
            log.warning("[FieldHandler] RadioGroupField columnName '" + rgColumnName
                    + "' already exists, appending suffix");
            // Example: a conflicting "fk_status_grp" becomes "fk_status_grp_" followed by the
            // first four characters of the new id. Only this one rename is made; the suffixed name
            // is not scanned again.
            rgColumnName = rgColumnName + "_" + rgId.substring(0, 4);
        }
        rgField.setFieldName(rgColumnName);
        rgField.setParentId(parentId);

        // RadioGroupField 选项：若 fieldDef 有 items 优先用；否则默认一个选项（值"1"）
        rgField.setComboValueCheck(true);
        // Combo value checking is switched on before any options are filled. The options come from
        // fieldDef items or comboOptions, through the same filler used for ComboField.
        fillComboFieldItems(rgField, fieldDef);
        // If fieldDef supplied no options, one option is added with sequence 1 and value "1". It
        // is labelled with the radio field's name, or with a localized default label when there is
        // no name.
        if (rgField.getItems() == null || rgField.getItems().isEmpty()) {
            rgField.getItems().add(new ComboItem(1,
                    FieldCreatorRegistry.ls(fieldName != null ? fieldName : ResManager.loadKDString("选项1", "MetaOpsApplier_17", BOS_DESIGNER_AI)),
                    "1"));
        }

        // The group enters the data model before the radio field itself, with null extra, so it is
        // always appended to its parent entity. No form control is created for the group here.
        insertEntityField(entityMeta, rgField, null);

        // 设置 RadioField.group 指向组合字段，items 记录单选值（取 RadioGroupField 的第一个选项）
        ((RadioField) field).setGroup(rgId);
        // The radio field stores the group's id and the value of the group's first option. With
        // fieldDef items [{value:"A"},{value:"B"}] that value is "A"; the isEmpty guard keeps "1"
        // as a fallback.
        String firstValue = rgField.getItems().isEmpty() ? "1" : rgField.getItems().get(0).getValue();
        ((RadioField) field).setItems(firstValue);
        log.info("[FieldHandler] RadioField group created: radioKey=" + fieldKey
                + ", groupKey=" + rgKey + ", groupId=" + rgId);
    }

    /**
     * 应用 panelKey 覆盖：若 extra 里有 panelKey，查对应面板的 id 覆盖 formControlParentId。
     * 查不到对应面板时记 warning 并回退到默认值。
     */
    private String applyPanelKeyOverride(Map<String, Object> extra, FormMetadata formMeta, String defaultParentId) {
        // No extra, or no panelKey, returns the scope-based parent unchanged. The value goes
        // through String.valueOf and trim, so " mainpanel " looks up the key "mainpanel".
        if (extra == null || !extra.containsKey("panelKey")) return defaultParentId;
        String panelKey = String.valueOf(extra.get("panelKey")).trim();
        if (panelKey.isEmpty()) return defaultParentId;
        // Finds the container by key through MetaOpsUtils. A miss does not fail the add; it only
        // logs and keeps the default parent.
        String panelId = MetaOpsUtils.findContainerIdByKey(formMeta, panelKey);
        if (panelId != null) {
            log.info("[FieldHandler] extra.panelKey='" + panelKey
                    + "' " + String.format(ResManager.loadKDString("覆盖表单控件 parentId=%1$s", "MetaOpsApplier_18", BOS_DESIGNER_AI), panelId));
            return panelId;
        }
        log.warning("[FieldHandler] extra.panelKey='" + panelKey
                + "' " + String.format(ResManager.loadKDString("未找到对应面板，回退到默认面板 parentId=%1$s", "MetaOpsApplier_19", BOS_DESIGNER_AI), defaultParentId));
        return defaultParentId;
    }

    /**
     * 创建表单控件 AP 对象：分录字段且父容器为 CardEntryRowAp 时创建 CardEntryFieldAp，
     * 其他分录字段创建 EntryFieldAp，表头字段创建 FieldAp。
     */
    private FieldAp createFieldAp(String fieldId, String fieldKey, String fieldName, String parentId,
                                  Field<?> field, boolean isEntry, FormMetadata formMeta) {
        FieldAp fieldAp;
        // Card rows are checked first, and only for entry fields. An entry field under any other
        // parent gets a plain EntryFieldAp, whatever that parent is.
        if (isEntry && isCardEntryRowAp(formMeta, parentId)) {
            fieldAp = new CardEntryFieldAp();
        } else if (isEntry) {
            fieldAp = new EntryFieldAp();
        } else {
            fieldAp = new FieldAp();
        }
        // The control's id and fieldId both equal the field's id. The removal and move code later
        // find the control by key, not by this id.
        fieldAp.setId(fieldId);
        fieldAp.setKey(fieldKey);
        fieldAp.setFieldId(fieldId);
        fieldAp.setName(new LocaleString(fieldName != null ? fieldName : fieldKey));
        fieldAp.setParentId(parentId);
        // The control is given the same Field object that was built and inserted into the data
        // model above.
        fieldAp.setField(field);
        return fieldAp;
    }

    /** 判定 formControlParentId 是否指向 CardEntryRowAp（用于 EntryFieldAp 分支内选子类）。 */
    private boolean isCardEntryRowAp(FormMetadata formMeta, String parentId) {
        // Scans only top-level form items for a CardEntryRowAp with exactly this id. parentId must
        // not be null, because equals is called on it.
        for (ControlAp<?> item : formMeta.getItems()) {
            if (item instanceof CardEntryRowAp && parentId.equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 为 ExchangeRateField 绑定字段引用：sourceCurrency / targetCurrency / exRateType /
     * exRateDate / exRateQuotation 五个 key 字段均解析为 fieldId 写入。
     * 所有输入字段均为可选，缺省时跳过。
     */
    private void bindExchangeRateField(Field<?> field, Map<String, Object> fieldDef,
                                       EntityMetadata entityMeta, String parentId) {
        // The five bindings below are independent. A key absent from fieldDef is skipped silently,
        // and a key present but not found is logged and skipped, so any subset can be bound.
        if (!(field instanceof ExchangeRateField)) return;
        ExchangeRateField erField = (ExchangeRateField) field;

        // sourceCurrencyFieldKey → originalCurrencyFieldId
        String srcCurrKey = MetaOpsUtils.optStr(fieldDef, "sourceCurrencyFieldKey");
        if (srcCurrKey != null) {
            // Every lookup here passes the exchange rate field's own parentId, so a same-key field
            // in the same entity wins over one elsewhere in the form.
            String srcId = findFieldIdByKey(entityMeta, srcCurrKey, parentId);
            if (srcId != null) {
                erField.setOriginalCurrencyFieldId(srcId);
                log.info("[FieldHandler] ExchangeRateField bound sourceCurrency: key=" + srcCurrKey + ", id=" + srcId);
            } else {
                log.warning("[FieldHandler] ExchangeRateField sourceCurrencyFieldKey='" + srcCurrKey
                        + "' not found in entity, skipping binding");
            }
        }

        // targetCurrencyFieldKey → targetCurrencyFieldId
        String tgtCurrKey = MetaOpsUtils.optStr(fieldDef, "targetCurrencyFieldKey");
        if (tgtCurrKey != null) {
            String tgtId = findFieldIdByKey(entityMeta, tgtCurrKey, parentId);
            if (tgtId != null) {
                erField.setTargetCurrencyFieldId(tgtId);
                log.info("[FieldHandler] ExchangeRateField bound targetCurrency: key=" + tgtCurrKey + ", id=" + tgtId);
            } else {
                log.warning("[FieldHandler] ExchangeRateField targetCurrencyFieldKey='" + tgtCurrKey
                        + "' not found in entity, skipping binding");
            }
        }

        // exRateTypeFieldKey → exRateTypeFieldId
        String rateTypeKey = MetaOpsUtils.optStr(fieldDef, "exRateTypeFieldKey");
        if (rateTypeKey != null) {
            String typeId = findFieldIdByKey(entityMeta, rateTypeKey, parentId);
            if (typeId != null) {
                erField.setExRateTypeFieldId(typeId);
                log.info("[FieldHandler] ExchangeRateField bound exRateType: key=" + rateTypeKey + ", id=" + typeId);
            } else {
                log.warning("[FieldHandler] ExchangeRateField exRateTypeFieldKey='" + rateTypeKey
                        + "' not found in entity, skipping binding");
            }
        }

        // exRateDateFieldKey → exRateDateFieldId
        String rateDateKey = MetaOpsUtils.optStr(fieldDef, "exRateDateFieldKey");
        if (rateDateKey != null) {
            String dateId = findFieldIdByKey(entityMeta, rateDateKey, parentId);
            if (dateId != null) {
                erField.setExRateDateFieldId(dateId);
                log.info("[FieldHandler] ExchangeRateField bound exRateDate: key=" + rateDateKey + ", id=" + dateId);
            } else {
                log.warning("[FieldHandler] ExchangeRateField exRateDateFieldKey='" + rateDateKey
                        + "' not found in entity, skipping binding");
            }
        }

        // exRateQuotationKey → exRateQuotationId
        String quotationKey = MetaOpsUtils.optStr(fieldDef, "exRateQuotationKey");
        if (quotationKey != null) {
            String quotationId = findFieldIdByKey(entityMeta, quotationKey, parentId);
            if (quotationId != null) {
                erField.setExRateQuotationId(quotationId);
                log.info("[FieldHandler] ExchangeRateField bound exRateQuotation: key=" + quotationKey + ", id=" + quotationId);
            } else {
                log.warning("[FieldHandler] ExchangeRateField exRateQuotationKey='" + quotationKey
                        + "' not found in entity, skipping binding");
            }
        }
    }

    /**
     * 为 RefBillField 绑定单据引用目标。
     * 优先 billEntityId（直接写入）；缺省时尝试 refBillNumber（或 basedataNumber）→billEntityId 解析。
     */
    private void bindRefBillField(Field<?> field, Map<String, Object> fieldDef) {
        // Non-RefBillField instances return here untouched.
        if (!(field instanceof RefBillField)) return;
        RefBillField rbField = (RefBillField) field;

        // A non-empty billEntityId is written exactly as given, with no lookup, and wins over any
        // number. Example: billEntityId "abc" together with refBillNumber "x" binds "abc" and
        // never queries metadata.
        String billEntityId = MetaOpsUtils.optStr(fieldDef, "billEntityId");
        if (billEntityId != null && !billEntityId.isEmpty()) {
            rbField.setBillEntityId(billEntityId);
            log.info("[FieldHandler] RefBillField bound billEntityId=" + billEntityId);
            return;
        }

        // Fallback order is refBillNumber, then basedataNumber, then nothing. Resolution uses the
        // same Form-category number lookup as the basedata fields.
        String refBillNumber = MetaOpsUtils.optStr(fieldDef, "refBillNumber");
        if (refBillNumber == null) {
            refBillNumber = MetaOpsUtils.optStr(fieldDef, "basedataNumber");
        }
        // An empty number is treated like an absent one and leaves billEntityId unset, without a
        // log entry.
        if (refBillNumber != null && !refBillNumber.isEmpty()) {
            String resolvedId = resolveBaseEntityId(refBillNumber);
            if (resolvedId != null) {
                rbField.setBillEntityId(resolvedId);
                log.info("[FieldHandler] RefBillField bound refBillNumber='" + refBillNumber
                        + "' → billEntityId=" + resolvedId);
            } else {
                log.warning("[FieldHandler] RefBillField refBillNumber='" + refBillNumber
                        + "' could not be resolved to billEntityId");
            }
        }
    }

    /**
     * 配置 FormulaField 公式表达式。
     */
    private void configureFormulaField(Field<?> field, Map<String, Object> fieldDef) {
        if (!(field instanceof FormulaField)) return;
        FormulaField fField = (FormulaField) field;

        // The expression is stored exactly as given and is not parsed or checked here. A null or
        // empty formula leaves any existing formula in place.
        String formula = MetaOpsUtils.optStr(fieldDef, "formula");
        if (formula != null && !formula.isEmpty()) {
            fField.setFormula(formula);
            log.info("[FieldHandler] FormulaField formula set: " + formula);
        }
    }

    /**
     * 配置 StepperField 步进字段特性。
     */
    private void configureStepperField(Field<?> field, Map<String, Object> fieldDef) {
        if (!(field instanceof StepperField)) return;
        StepperField sField = (StepperField) field;

        // The three stepper settings are parsed separately; a bad value logs and skips only that
        // setting. Integer.parseInt rejects text such as "2.0", so a number decoded as a Double
        // fails here.
        Object valueTypeObj = fieldDef.get("stepperValueType");
        if (valueTypeObj != null) {
            try {
                int valueType = Integer.parseInt(String.valueOf(valueTypeObj));
                sField.setStepperValueType(valueType);
                log.info("[FieldHandler] StepperField stepperValueType=" + valueType);
            } catch (NumberFormatException e) {
                log.warning("[FieldHandler] StepperField stepperValueType parse failed: " + valueTypeObj);
            }
        }

        Object stepValueObj = fieldDef.get("stepValue");
        if (stepValueObj != null) {
            try {
                // BigDecimal accepts fractional text, so stepValue "0.5" is kept as 0.5. Unlike
                // the two integer settings, the step may be fractional.
                java.math.BigDecimal stepValue = new java.math.BigDecimal(String.valueOf(stepValueObj));
                sField.setStepValue(stepValue);
                log.info("[FieldHandler] StepperField stepValue=" + stepValue);
            } catch (NumberFormatException e) {
                log.warning("[FieldHandler] StepperField stepValue parse failed: " + stepValueObj);
            }
        }

        Object stepperStyleObj = fieldDef.get("stepperStyle");
        if (stepperStyleObj != null) {
            try {
                int stepperStyle = Integer.parseInt(String.valueOf(stepperStyleObj));
                sField.setStepperStyle(stepperStyle);
                log.info("[FieldHandler] StepperField stepperStyle=" + stepperStyle);
            } catch (NumberFormatException e) {
                log.warning("[FieldHandler] StepperField stepperStyle parse failed: " + stepperStyleObj);
            }
        }
    }

    /**
     * 为 ItemClassField 绑定分类关联字段：typeFieldKey(类型字段) / orgFieldKey(组织字段)。
     */
    private void bindItemClassField(Field<?> field, Map<String, Object> fieldDef,
                                    EntityMetadata entityMeta, String parentId) {
        if (!(field instanceof ItemClassField)) return;
        ItemClassField icField = (ItemClassField) field;

        // Both lookups use the ItemClassField's own parentId, so a same-entity match is preferred.
        // A missing key is skipped silently, and an unresolved key is logged.
        String typeFieldKey = MetaOpsUtils.optStr(fieldDef, "typeFieldKey");
        if (typeFieldKey != null) {
            String typeFieldId = findFieldIdByKey(entityMeta, typeFieldKey, parentId);
            if (typeFieldId != null) {
                icField.setTypeFieldId(typeFieldId);
                log.info("[FieldHandler] ItemClassField bound typeField: key=" + typeFieldKey + ", id=" + typeFieldId);
            } else {
                log.warning("[FieldHandler] ItemClassField typeFieldKey='" + typeFieldKey
                        + "' not found in entity, skipping binding");
            }
        }

        String orgFieldKey = MetaOpsUtils.optStr(fieldDef, "orgFieldKey");
        if (orgFieldKey != null) {
            String orgFieldId = findFieldIdByKey(entityMeta, orgFieldKey, parentId);
            if (orgFieldId != null) {
                icField.setOrgFieldId(orgFieldId);
                log.info("[FieldHandler] ItemClassField bound orgField: key=" + orgFieldKey + ", id=" + orgFieldId);
            } else {
                log.warning("[FieldHandler] ItemClassField orgFieldKey='" + orgFieldKey
                        + "' not found in entity, skipping binding");
            }
        }
    }

    /**
     * 配置 AdminDivisionField 默认值/无数据显示文本。
     */
    private void configureAdminDivisionField(Field<?> field, Map<String, Object> fieldDef) {
        if (!(field instanceof AdminDivisionField)) return;
        AdminDivisionField adField = (AdminDivisionField) field;

        // The default is set here as a string. applyAddField later passes the same defValue
        // through applyDefValueSet, which acts only if the field matches one of that method's
        // classes and otherwise logs a warning.
        String defValue = MetaOpsUtils.optStr(fieldDef, "defValue");
        if (defValue != null && !defValue.isEmpty()) {
            adField.setDefValue(defValue);
            log.info("[FieldHandler] AdminDivisionField defValue=" + defValue);
        }

        // emptyText becomes a LocaleString. Empty text is ignored and does not clear a previous
        // value.
        String emptyText = MetaOpsUtils.optStr(fieldDef, "emptyText");
        if (emptyText != null && !emptyText.isEmpty()) {
            adField.setEmptyText(new LocaleString(emptyText));
            log.info("[FieldHandler] AdminDivisionField emptyText=" + emptyText);
        }
    }

    /**
     * 为 DateRangeField/TimeRangeField 绑定起止子字段 key/name。
     *
     * <p>默认命名（fieldDef 中的 startDateFieldKey / endDateFieldKey /
     * startDateFieldName / endDateFieldName 提供时优先）：</p>
     * <ul>
     *   <li>DateRangeField: 起始 {key}_startdate / 截止 {key}_enddate，
     *       name 为 {columnName}_s / {columnName}_e</li>
     *   <li>TimeRangeField: 起始 {key}_starttime / 截止 {key}_endtime，
     *       name 为 {columnName}_s / {columnName}_e</li>
     * </ul>
     */
    private void applyRangeFieldBindings(Field<?> field, Map<String, Object> fieldDef,
                                         EntityMetadata entityMeta, FormMetadata formMeta,
                                         String parentId) {
        // Reads the key and column set by applyAddField, and the defaults derive from them.
        // Example: a DateRangeField with key "period" and column "fperiod" gets the keys
        // "period_startdate" and "period_enddate" and the names "fperiod_s" and "fperiod_e".
        String fieldKey = field.getKey();
        String columnName = field.getFieldName();

        if (field instanceof DateRangeField) {
            DateRangeField dr = (DateRangeField) field;
            String sk = MetaOpsUtils.optStr(fieldDef, "startDateFieldKey");
            String ek = MetaOpsUtils.optStr(fieldDef, "endDateFieldKey");
            if (sk == null) sk = fieldKey + "_startdate";
            if (ek == null) ek = fieldKey + "_enddate";
            dr.setStartDateFieldKey(sk);
            dr.setEndDateFieldKey(ek);
            String sn = MetaOpsUtils.optStr(fieldDef, "startDateFieldName");
            String en = MetaOpsUtils.optStr(fieldDef, "endDateFieldName");
            if (sn == null) sn = columnName + "_s";
            if (en == null) en = columnName + "_e";
            dr.setStartDateFieldName(sn);
            dr.setEndDateFieldName(en);
        } else if (field instanceof TimeRangeField) {
            TimeRangeField tr = (TimeRangeField) field;
            // TimeRangeField reads the same startDateFieldKey, endDateFieldKey and name keys as
            // DateRangeField. Only the default key suffixes differ: "_starttime" and "_endtime".
            String sk = MetaOpsUtils.optStr(fieldDef, "startDateFieldKey");
            String ek = MetaOpsUtils.optStr(fieldDef, "endDateFieldKey");
            if (sk == null) sk = fieldKey + "_starttime";
            if (ek == null) ek = fieldKey + "_endtime";
            tr.setStartDateFieldKey(sk);
            tr.setEndDateFieldKey(ek);
            String sn = MetaOpsUtils.optStr(fieldDef, "startDateFieldName");
            String en = MetaOpsUtils.optStr(fieldDef, "endDateFieldName");
            if (sn == null) sn = columnName + "_s";
            if (en == null) en = columnName + "_e";
            tr.setStartDateFieldName(sn);
            tr.setEndDateFieldName(en);
        }
    }

    // ------------------------------------------------------------------ //
    // set_property（实体属性）
    // ------------------------------------------------------------------ //

    /**
     * set_property（实体属性）：按 EntityItem 具体类型安全地设置属性。
     */
    public void applyEntityPropertyChange(EntityItem item, String path, Object newValue) {
        // A null path or a null value is a silent no-op. Any other value is first turned into text
        // with String.valueOf; the combo cases below also inspect the raw newValue.
        if (path == null || newValue == null) return;
        String strVal = String.valueOf(newValue);

        // Unknown paths are logged in the default case. Several known paths are accepted but only
        // logged (mustInputCond, characterType, min, max, showStyle and editable), so the caller
        // still sees the call complete.
        switch (path) {
            case "name":
                item.setName(new LocaleString(strVal));
                break;

            case "tableName":
                // tableName applies only to MainEntity and EntryEntity; for a field or any other
                // item it only produces a warning.
                if (item instanceof MainEntity) {
                    ((MainEntity) item).setTableName(strVal);
                } else if (item instanceof EntryEntity) {
                    ((EntryEntity) item).setTableName(strVal);
                } else {
                    log.warning("[MetaOpsApplier] tableName 仅支持 MainEntity/EntryEntity");
                }
                break;

            case "fieldName":
                // Sets the physical column of a Field. Nothing here compares it with other
                // columns, and non-Field items are ignored without a log entry.
                if (item instanceof Field) {
                    ((Field<?>) item).setFieldName(strVal);
                }
                break;

            case "mustInput":
                // Any text other than "true" in any letter case clears mustInput.
                if (item instanceof Field) {
                    ((Field<?>) item).setMustInput(Boolean.parseBoolean(strVal));
                }
                break;

            case "mustInputCond":
                log.warning("[MetaOpsApplier] mustInputCond 暂不支持通过 API 设置（参数类型不兼容），跳过。字段: " + item.getKey());
                break;

            case "defValue":
                // Uses the same conversion as add_field's defValue step; the log tag tells the two
                // callers apart.
                applyDefValueSet(item, strVal, "MetaOpsApplier");
                break;

            case "maxLength":
                // Each numeric path passes its own fallback to MetaOpsUtils.parseInt: 200 for
                // maxLength, 0 for minLength and precision, and 2 for scale.
                if (item instanceof TextField) {
                    ((TextField) item).setMaxLength(MetaOpsUtils.parseInt(strVal, 200));
                } else if (item instanceof LargeTextField) {
                    ((LargeTextField) item).setMaxLength(MetaOpsUtils.parseInt(strVal, 200));
                } else if (item instanceof MuliLangTextField) {
                    ((MuliLangTextField) item).setMaxLength(MetaOpsUtils.parseInt(strVal, 200));
                } else {
                    log.warning("[MetaOpsApplier] maxLength 不支持此字段类型: " + item.getClass().getSimpleName());
                }
                break;

            case "minLength":
                if (item instanceof TextField) {
                    ((TextField) item).setMinLength(MetaOpsUtils.parseInt(strVal, 0));
                } else {
                    log.warning("[MetaOpsApplier] minLength 仅支持 TextField");
                }
                break;

            case "password":
                if (item instanceof TextField) {
                    ((TextField) item).setPassword(Boolean.parseBoolean(strVal));
                } else {
                    log.warning("[MetaOpsApplier] password 仅支持 TextField");
                }
                break;

            case "characterType":
                log.warning("[MetaOpsApplier] characterType 暂不支持（API 不存在），跳过。字段: " + item.getKey());
                break;

            case "scale":
                if (item instanceof DecimalField) {
                    ((DecimalField) item).setScale(MetaOpsUtils.parseInt(strVal, 2));
                } else {
                    log.warning("[MetaOpsApplier] scale 仅支持 DecimalField 及其子类");
                }
                break;

            case "precision":
                if (item instanceof DecimalField) {
                    ((DecimalField) item).setPrecision(MetaOpsUtils.parseInt(strVal, 0));
                } else {
                    log.warning("[MetaOpsApplier] precision 仅支持 DecimalField 及其子类");
                }
                break;

            case "min":
            case "max":
                log.warning("[MetaOpsApplier] " + path + " 暂不支持（API 不存在），跳过。字段: " + item.getKey());
                break;

            case "zeroShow":
                if (item instanceof DecimalField) {
                    ((DecimalField) item).setZeroShow(Boolean.parseBoolean(strVal));
                } else {
                    log.warning("[MetaOpsApplier] zeroShow 仅支持 DecimalField 及其子类");
                }
                break;

            case "showStyle":
                log.warning("[MetaOpsApplier] showStyle 暂不支持（API 不存在），跳过。字段: " + item.getKey());
                break;

            case "editable":
                log.warning("[MetaOpsApplier] editable 暂不支持（API 不存在），跳过。字段: " + item.getKey());
                break;

            case "comboItems":
            case "comboOptions":
                if (item instanceof ComboField) {
                    ComboField combo = (ComboField) item;
                    // Replaces all options. The list is cleared before newValue's type is checked,
                    // so a value that is not a List leaves the combo with no options after the
                    // warning. Sequence numbers restart at 1 and follow the list order.
                    combo.getItems().clear();
                    if (newValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<Map<String, Object>> optionsData = (List<Map<String, Object>>) newValue;
                        int seq = 1;
                        for (Map<String, Object> opt : optionsData) {
                            if (opt == null) continue;
                            // The label falls back from label, to caption, to the value itself.
                            // Example: {value:"1", caption:"Yes"} becomes an option with label
                            // "Yes" and value "1".
                            String value = String.valueOf(opt.get("value"));
                            String label = value;
                            if (opt.containsKey("label") && opt.get("label") != null) {
                                label = String.valueOf(opt.get("label"));
                            } else if (opt.containsKey("caption") && opt.get("caption") != null) {
                                label = String.valueOf(opt.get("caption"));
                            }
                            combo.getItems().add(new ComboItem(seq++, FieldCreatorRegistry.ls(label), value));
                        }
                        log.info("[MetaOpsApplier] 更新 ComboField 选项: fieldKey=" + item.getKey()
                                + ", optionCount=" + combo.getItems().size());
                    } else {
                        log.warning("[MetaOpsApplier] comboItems 值类型错误，期望 List，实际: " + (newValue == null ? "null" : newValue.getClass().getSimpleName()));
                    }
                } else {
                    log.warning("[MetaOpsApplier] comboItems/comboOptions 仅支持 ComboField 及其子类，current field type: " + item.getClass().getSimpleName());
                }
                break;

            case "comboItems.add":
            case "comboOptions.add":
                if (item instanceof ComboField) {
                    ComboField combo = (ComboField) item;
                    List<ComboItem> existing = combo.getItems();

                    // 计算当前最大 seq，新 item 从 maxSeq+1 起
                    int maxSeq = 0;
                    // New options continue after the highest existing seq, not after the list
                    // size. Example: existing seqs 1, 2 and 5 give the new options 6, 7 and so on.
                    for (ComboItem ci : existing) {
                        if (ci.getSeq() > maxSeq) maxSeq = ci.getSeq();
                    }
                    int seq = maxSeq + 1;

                    // A newValue that is not a List adds nothing and logs nothing in this branch.
                    if (newValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<Map<String, Object>> optionsData = (List<Map<String, Object>>) newValue;
                        int addedCount = 0;
                        for (Map<String, Object> opt : optionsData) {
                            if (opt == null) continue;
                            String value = String.valueOf(opt.get("value"));
                            // 按 value 去重：已存在则跳过
                            // The duplicate check runs against the live list, which already holds
                            // options added earlier in this same call, so a value repeated in
                            // newValue is added only once.
                            boolean exists = existing.stream()
                                    .anyMatch(c -> value.equals(c.getValue()));
                            if (exists) {
                                log.info("[MetaOpsApplier] comboItems.add 跳过已存在选项: value=" + value);
                                continue;
                            }
                            String label = value;
                            if (opt.containsKey("label") && opt.get("label") != null) {
                                label = String.valueOf(opt.get("label"));
                            } else if (opt.containsKey("caption") && opt.get("caption") != null) {
                                label = String.valueOf(opt.get("caption"));
                            }
                            existing.add(new ComboItem(seq++, FieldCreatorRegistry.ls(label), value));
                            addedCount++;
                        }
                        log.info("[MetaOpsApplier] comboItems.add 完成: fieldKey=" + item.getKey()
                                + ", added=" + addedCount + ", total=" + existing.size());
                    }
                } else {
                    log.warning("[MetaOpsApplier] comboItems.add 仅支持 ComboField 及其子类，current field type: " + item.getClass().getSimpleName());
                }
                break;

            case "comboItems.remove":
            case "comboOptions.remove":
                if (item instanceof ComboField) {
                    ComboField combo = (ComboField) item;
                    List<ComboItem> existing = combo.getItems();
                    if (newValue instanceof List) {
                        // newValue = [{value: "x"}, {value: "y"}] 或 ["x", "y"]
                        @SuppressWarnings("unchecked")
                        List<Object> removeValues = (List<Object>) newValue;
                        // Accepts a list mixing maps and strings: ["a", {value:"b"}] removes every
                        // option whose value is "a" or "b". Elements of any other type are
                        // ignored.
                        Set<String> toRemove = new HashSet<>();
                        for (Object rv : removeValues) {
                            if (rv instanceof Map) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> rmap = (Map<String, Object>) rv;
                                toRemove.add(String.valueOf(rmap.get("value")));
                            } else if (rv instanceof String) {
                                toRemove.add((String) rv);
                            }
                        }
                        int before = existing.size();
                        // removeIf drops every match, so all options sharing a value go. The
                        // remaining seq numbers are left as they are, gaps included.
                        existing.removeIf(c -> toRemove.contains(c.getValue()));
                        int removed = before - existing.size();
                        log.info("[MetaOpsApplier] comboItems.remove 完成: fieldKey=" + item.getKey()
                                + ", removed=" + removed + ", remaining=" + existing.size());
                    } else if (newValue instanceof String) {
                        // 单个 value 字符串，直接按 value 删除
                        String removeVal = (String) newValue;
                        // A single string removes by value in the same way. Any other value type
                        // does nothing in this case.
                        existing.removeIf(c -> removeVal.equals(c.getValue()));
                        log.info("[MetaOpsApplier] comboItems.remove 单项删除: fieldKey=" + item.getKey()
                                + ", value=" + removeVal);
                    }
                } else {
                    log.warning("[MetaOpsApplier] comboItems.remove 仅支持 ComboField 及其子类，current field type: " + item.getClass().getSimpleName());
                }
                break;

            default:
                log.warning("[MetaOpsApplier] 不支持的属性 path: " + path + ", target field type: " + item.getClass().getSimpleName());
                break;
        }
    }

    // ------------------------------------------------------------------ //
    // set_property（表单控件层 UI 状态属性）
    // ------------------------------------------------------------------ //

    /**
     * set_property（表单控件层 UI 状态属性）。path 为 null 且 value 为 Map 时逐项递归设置。
     */
    public void applyFormFieldUIUpdate(FormMetadata formMeta, String fieldKey, String path, Object newValue) {
        // createIndex(true) runs on every call before the key lookup, including each recursive
        // call made for a Map value.
        formMeta.createIndex(true);
        ControlAp<?> ap = formMeta.getItemByKey(fieldKey);
        if (ap == null) {
            log.warning("[MetaOpsApplier] applyFormFieldUIUpdate: field control not found in form: " + fieldKey);
            return;
        }

        // Bulk form: a null path with a Map value applies each entry as its own path, so
        // {visible:"x", hidden:true} becomes two calls. Keys not handled below only log a warning.
        if (path == null && newValue instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> props = (Map<String, Object>) newValue;
            for (Map.Entry<String, Object> entry : props.entrySet()) {
                applyFormFieldUIUpdate(formMeta, fieldKey, entry.getKey(), entry.getValue());
            }
            return;
        }
        if (path == null) {
            log.warning("[MetaOpsApplier] applyFormFieldUIUpdate: path 为 null 且 value 非 Map，无法更新字段 '" + fieldKey + "'");
            return;
        }

        String strVal = String.valueOf(newValue);
        switch (path) {
            case "visible":
                // Visible 为字符串类型，不能用 Boolean.parseBoolean
                ap.setVisible(strVal);
                break;
            // Like visible, lock is passed on as unparsed text, so the control decides its
            // meaning.
            case "lock":
                ap.setLock(strVal);
                break;
            // invisible and hidden are aliases for one boolean; any text other than "true" sets
            // invisible to false.
            case "invisible":
            case "hidden":
                // Invisible 为 boolean 类型
                ap.setInvisible(Boolean.parseBoolean(strVal));
                break;
            // Changes only the control's caption. The field's own name in the data model is
            // changed through applyEntityPropertyChange.
            case "name":
                ap.setName(new LocaleString(strVal));
                break;
            default:
                log.warning("[MetaOpsApplier] applyFormFieldUIUpdate: unsupported UI property path '"
                        + path + "' for field '" + fieldKey + "'");
                break;
        }
    }

    /**
     * 查找表单中的 EntryFieldAp 并设置 Summary 字段。
     */
    public void applyFormFieldSummary(FormMetadata formMeta, String fieldKey, int summaryValue) {
        // Only top-level form items are scanned, and only EntryFieldAp instances qualify, so a
        // header FieldAp never receives a summary.
        List<?> items = formMeta.getItems();
        if (items == null) return;
        for (Object item : items) {
            if (item instanceof EntryFieldAp) {
                EntryFieldAp ap = (EntryFieldAp) item;
                // The first control with this key is updated and the method returns. summaryValue
                // is passed through without any check.
                if (fieldKey.equals(ap.getKey())) {
                    ap.setSummary(summaryValue);
                    log.info("[MetaOpsApplier] summaryType 已设置: key=" + fieldKey
                            + ", summaryValue=" + summaryValue);
                    return;
                }
            }
        }
        log.warning("[MetaOpsApplier] applyFormFieldSummary: 未找到 EntryFieldAp，key=" + fieldKey
                + " (only entry fields support summary type)");
    }

    /**
     * 从 fieldDef 的 items（或 comboOptions）填充 ComboField 的选项。
     */
    public void fillComboFieldItems(Field<?> field, Map<String, Object> fieldDef) {
        // Options are appended to whatever the combo already holds. Nothing is cleared here,
        // unlike the comboItems path of applyEntityPropertyChange.
        if (!(field instanceof ComboField) || fieldDef == null) return;

        List<Map<String, Object>> raw = null;
        // items takes precedence; comboOptions is read only when items is absent or null. The
        // value must be a List of Maps, or the cast fails.
        if (fieldDef.containsKey("items")) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> tmp = (List<Map<String, Object>>) fieldDef.get("items");
            raw = tmp;
        }
        if (raw == null && fieldDef.containsKey("comboOptions")) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> tmp = (List<Map<String, Object>>) fieldDef.get("comboOptions");
            raw = tmp;
        }
        if (raw == null) return;

        ComboField combo = (ComboField) field;
        // Sequence starts at 1 and counts only non-null entries. A missing value becomes an
        // empty-text value, and its label is that same text unless a label or caption is given.
        int seq = 1;
        for (Map<String, Object> item : raw) {
            if (item == null) continue;
            Object vObj = item.get("value");
            String val = vObj != null ? String.valueOf(vObj) : "";
            String label = val;
            if (item.containsKey("label") && item.get("label") != null) {
                label = String.valueOf(item.get("label"));
            } else if (item.containsKey("caption") && item.get("caption") != null) {
                label = String.valueOf(item.get("caption"));
            }
            combo.getItems().add(new ComboItem(seq++, FieldCreatorRegistry.ls(label), val));
        }
    }

    // ------------------------------------------------------------------ //
    // remove_field
    // ------------------------------------------------------------------ //

    /**
     * remove_field：同时移除数据模型 EntityItem 及其级联子节点 + 表单 FieldAp + 列表 ColumnAp。
     */
    public void applyRemoveField(MetaOp op, EntityMetadata entityMeta, FormMetadata formMeta) {
        // Removal goes ahead even when no entity item matches the key, so controls and list
        // columns that carry the key are still removed.
        String key = op.getTarget().getValue();

        String removedId = null;
        // Only the first EntityItem in the flat list with this key is removed, from its parent
        // entity's own items too, and its id is kept for the cascade.
        Iterator<?> entityIt = entityMeta.getItems().iterator();
        while (entityIt.hasNext()) {
            Object next = entityIt.next();
            if (next instanceof EntityItem && key.equals(((EntityItem) next).getKey())) {
                removedId = ((EntityItem) next).getId();
                entityIt.remove();
                Entity<?, ?> parentEntity = MetaOpsUtils.findParentEntity(((EntityItem) next).getParentId(), entityMeta);
                if (parentEntity != null) parentEntity.getItems().remove(next);
                break;
            }
        }

        if (removedId != null) {
            // The cascade starts from the removed id. Everything whose parentId chain leads to it
            // is removed together with its controls and list columns, for example all fields of a
            // removed entry entity.
            removeChildrenByParentId(entityMeta, formMeta, removedId);
        }

        // Removes the first matching FieldAp or EntryFieldAp from the top-level form items, then
        // every list column whose listFieldId equals the key.
        removeFormItemByKey(formMeta, key);
        removeListColumnByFieldKey(formMeta, key);
    }

    // ------------------------------------------------------------------ //
    // move_field
    // ------------------------------------------------------------------ //

    /**
     * move_field：更新字段的 parentId（数据模型层），并同步迁移表单控件的 parentId。
     *
     * <p>跨主子表移动时同时执行：</p>
     * <ol>
     *   <li>EntityMetadata：更新 EntityItem.parentId</li>
     *   <li>FormMetadata：找到同 key 的控件，将其 parentId 改为目标实体对应的容器 ID；
     *       若跨主子表则同步转换控件类型（FieldAp↔EntryFieldAp）</li>
     * </ol>
     */
    public void applyMoveField(MetaOp op, EntityMetadata entityMeta, FormMetadata formMeta) {
        String key = op.getTarget().getValue();
        Map<String, Object> extra = op.getExtra();

        // Without a destination in extra, the move is skipped silently.
        if (extra == null || !extra.containsKey("destination")) {
            return;
        }
        String destEntityKey = String.valueOf(extra.get("destination"));

        String destId = null;
        // The destination is the first item of any kind with that key, matched without a type
        // check.
        for (EntityItem item : entityMeta.getItems()) {
            if (destEntityKey.equals(item.getKey())) {
                destId = item.getId();
                break;
            }
        }
        // An unknown destination leaves both models unchanged.
        if (destId == null) {
            return;
        }

        String sourceEntityId = null;
        // Captures the old parentId before overwriting it, because the source and destination
        // kinds are compared afterwards. If the key is absent, sourceEntityId stays null and
        // counts as not main.
        for (EntityItem item : entityMeta.getItems()) {
            if (key.equals(item.getKey())) {
                sourceEntityId = item.getParentId();
                item.setParentId(destId);
                break;
            }
        }

        // With no form metadata, only the data model is moved.
        if (formMeta == null) {
            return;
        }

        // A change of kind, from header entity to entry entity or back, decides whether the
        // control class must be swapped.
        boolean sourceIsMain = isMainEntity(entityMeta, sourceEntityId);
        boolean destIsMain = isMainEntity(entityMeta, destId);

        // An index loop is used because a swapped control is written back with set(i, ...). Only
        // the first control with the key is processed.
        for (int i = 0; i < formMeta.getItems().size(); i++) {
            Object fItem = formMeta.getItems().get(i);
            String fKey = null;
            if (fItem instanceof EntryFieldAp) {
                fKey = ((EntryFieldAp) fItem).getKey();
            } else if (fItem instanceof FieldAp) {
                fKey = ((FieldAp) fItem).getKey();
            }
            if (!key.equals(fKey)) {
                continue;
            }

            // Resolved when the control is found. A null container stops the control update after
            // the entity has already been moved.
            String destFormParentId = findFormContainerForEntity(formMeta, destId);
            if (destFormParentId == null) {
                log.warning("[FieldHandler] applyMoveField: cannot find form container for dest entity " + destId);
                return;
            }

            // A swap builds a new control that copies only the id, key, name, fieldId and field,
            // and gives it the destination container. Any other property of the old control is not
            // transferred by this code.
            if (sourceIsMain != destIsMain) {
                if (destIsMain && fItem instanceof EntryFieldAp) {
                    EntryFieldAp oldAp = (EntryFieldAp) fItem;
                    FieldAp newAp = new FieldAp();
                    newAp.setId(oldAp.getId());
                    newAp.setKey(oldAp.getKey());
                    newAp.setName(oldAp.getName());
                    newAp.setParentId(destFormParentId);
                    newAp.setFieldId(oldAp.getFieldId());
                    newAp.setField(oldAp.getField());
                    formMeta.getItems().set(i, newAp);
                    log.info("[FieldHandler] applyMoveField: converted EntryFieldAp → FieldAp for '" + key + "'");
                } else if (!destIsMain && fItem instanceof FieldAp && !(fItem instanceof EntryFieldAp)) {
                    FieldAp oldAp = (FieldAp) fItem;
                    EntryFieldAp newAp = new EntryFieldAp();
                    newAp.setId(oldAp.getId());
                    newAp.setKey(oldAp.getKey());
                    newAp.setName(oldAp.getName());
                    newAp.setParentId(destFormParentId);
                    newAp.setFieldId(oldAp.getFieldId());
                    newAp.setField(oldAp.getField());
                    formMeta.getItems().set(i, newAp);
                    log.info("[FieldHandler] applyMoveField: converted FieldAp → EntryFieldAp for '" + key + "'");
                }
                // The loop ends after a change of kind whether or not a swap took place.
                break;
            }

            // A move within the same kind keeps the control object and only repoints its parentId.
            if (fItem instanceof EntryFieldAp) {
                ((EntryFieldAp) fItem).setParentId(destFormParentId);
            } else if (fItem instanceof FieldAp) {
                ((FieldAp) fItem).setParentId(destFormParentId);
            }
            log.info("[FieldHandler] applyMoveField: moved form item '" + key + "' to container " + destFormParentId);
            break;
        }
    }

    /**
     * 在 formMeta 中找到指定实体 ID 的容器控件 id（EntryAp / CardEntryAp），找不到时返回表头面板 id。
     */
    private String findFormContainerForEntity(FormMetadata formMeta, String entityId) {
        // Returns the first EntryAp or CardEntryAp whose entry id matches, in list order.
        // Otherwise it falls back to the header panel id, which is what a main-entity destination
        // receives.
        for (Object item : formMeta.getItems()) {
            if (item instanceof EntryAp) {
                if (entityId.equals(((EntryAp) item).getEntryId())) {
                    return ((EntryAp) item).getId();
                }
                continue;
            }
            if (item instanceof CardEntryAp && entityId.equals(((CardEntryAp) item).getEntryId())) {
                return ((CardEntryAp) item).getId();
            }
        }
        return MetaOpsUtils.findHeaderPanelId(formMeta);
    }

    /**
     * 根据 fieldKey（trim 后）在 EntityMetadata 中查找字段 ID。
     *
     * <p>优先匹配 parentId 相同的字段（跨实体存在相同 key 时消歧），
     * 未匹配到时返回第一个 key 相同的字段；parentId 可传 null。</p>
     */
    private String findFieldIdByKey(EntityMetadata entityMeta, String fieldKey, String parentId) {
        // A null or empty key, or null metadata, gives null. The key is trimmed, but item keys are
        // compared as stored.
        if (fieldKey == null || fieldKey.isEmpty()) return null;
        if (entityMeta == null) return null;
        String trimmedKey = fieldKey.trim();
        // 第一轮：精确匹配 key + parentId（跨实体 key 碰撞时的精确消歧）
        for (EntityItem item : entityMeta.getItems()) {
            // The first pass needs both the key and the parentId; the second takes the first key
            // match anywhere, and only Field items count. Example: "amount" exists in the header
            // and an entry; with the entry's id the entry field is returned, and with null the
            // first one in list order.
            if (item instanceof Field && trimmedKey.equals(item.getKey())) {
                if (parentId != null && parentId.equals(item.getParentId())) {
                    return item.getId();
                }
            }
        }
        // 第二轮：首次精确匹配 key（parentId 不匹配或 parentId 为 null 时返回）
        for (EntityItem item : entityMeta.getItems()) {
            if (item instanceof Field && trimmedKey.equals(item.getKey())) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * 根据 key 在 EntityItem 列表中查找实体。
     * 匹配优先级：精确匹配 → isv 前缀容错匹配。
     */
    private EntityItem findEntityItemByKey(EntityMetadata entityMeta, String key) {
        // Only Entity items, main or entry, are candidates; fields are never matched.
        if (key == null || key.isEmpty() || entityMeta == null || entityMeta.getItems() == null) return null;
        // 精确匹配
        for (EntityItem item : entityMeta.getItems()) {
            if (item instanceof Entity && key.equals(item.getKey())) {
                return item;
            }
        }
        // isv 前缀容错匹配
        String suffix = MetaOpsUtils.stripIsvPrefix(key);
        // The fuzzy pass compares both keys after MetaOpsUtils.stripIsvPrefix. It returns the
        // first entity whose stripped key equals the stripped request and logs the key actually
        // used.
        for (EntityItem item : entityMeta.getItems()) {
            if (item instanceof Entity) {
                String itemKey = item.getKey();
                if (itemKey != null && suffix.equals(MetaOpsUtils.stripIsvPrefix(itemKey))) {
                    log.warning("[FieldHandler] findEntityItemByKey: key '" + key
                            + "' fuzzy matched to '" + itemKey + "'");
                    return item;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ //
    // 私有辅助方法
    // ------------------------------------------------------------------ //

    private boolean isMainEntity(EntityMetadata entityMeta, String entityId) {
        // A null id or null metadata counts as not main; an id with no matching item also returns
        // false.
        if (entityId == null || entityMeta == null) {
            return false;
        }
        for (EntityItem item : entityMeta.getItems()) {
            if (entityId.equals(item.getId())) {
                // Main means an Entity that is not an EntryEntity, so a field's id gives false.
                return item instanceof Entity && !(item instanceof EntryEntity);
            }
        }
        return false;
    }

    /**
     * Picks the owning entity id for a new field. An explicit parentScope must match an entity,
     * exactly or after prefix stripping, or the add fails; without a scope, the first MainEntity
     * is used.
     */
    private String resolveEntityParentId(MetaTarget target, EntityMetadata entityMeta) {
        // An empty item list is fatal, because no entity id can be chosen.
        if (entityMeta == null || entityMeta.getItems() == null || entityMeta.getItems().isEmpty()) {
            throw new RuntimeException(ResManager.loadKDString("EntityMetadata 无有效 items，无法确定字段的 parentId", "MetaOpsApplier_11", BOS_DESIGNER_AI));
        }
        // 优先使用 target.parentScope
        String parentScope = target.getParentScope();
        if (parentScope != null && !parentScope.isEmpty()) {
            EntityItem matched = findEntityItemByKey(entityMeta, parentScope);
            if (matched != null) {
                return matched.getId();
            }
            // parentScope 非空但未匹配到：抛出异常并列出可用实体
            StringBuilder available = new StringBuilder();
            // Lists every Entity as "key(ClassName), ", for example "entryentity(EntryEntity), ",
            // so the exception shows the caller which scopes are valid.
            for (EntityItem item : entityMeta.getItems()) {
                if (item instanceof Entity) {
                    available.append(item.getKey()).append("(")
                            .append(item.getClass().getSimpleName()).append("), ");
                }
            }
            throw new RuntimeException("[MetaOpsApplier] parentScope '" + parentScope + "' "
                    + String.format(ResManager.loadKDString("在 EntityMetadata 中未找到匹配的实体。可用实体: [%1$s]。请检查 parentScope 是否为 getFormSchema 返回的原始 entityKey。", "MetaOpsApplier_37", BOS_DESIGNER_AI), available));
        }
        // 回退逻辑：返回 MainEntity
        for (EntityItem ei : entityMeta.getItems()) {
            if (ei instanceof MainEntity) {
                return ei.getId();
            }
        }
        // No scope and no MainEntity is also fatal.
        throw new RuntimeException(ResManager.loadKDString("EntityMetadata 中找不到 MainEntity，无法确定字段的 parentId", "MetaOpsApplier_12", BOS_DESIGNER_AI));
    }

    /**
     * Maps the owning entity to a control container. A main entity maps to the header panel. An
     * entry entity maps to its CardEntryRowAp when it is a card entry, and otherwise to the entity
     * id itself, used as the container id. In applyAddField an unmatched scope never reaches this
     * fallback, because resolveEntityParentId throws first.
     */
    private String resolveFormControlParentId(MetaTarget target, EntityMetadata entityMeta, FormMetadata formMeta) {
        // 使用 target.parentScope 过滤 EntityItem 列表
        String parentScope = target.getParentScope();
        if (parentScope != null && !parentScope.isEmpty() && entityMeta.getItems() != null) {
            EntityItem matched = findEntityItemByKey(entityMeta, parentScope);
            if (matched != null) {
                if (matched instanceof MainEntity) {
                    return MetaOpsUtils.findHeaderPanelId(formMeta);
                }
                // CardEntry 场景：字段应挂到 CardEntryRowAp 下
                String cardRowId = findCardEntryRowApId(formMeta, matched.getId());
                return cardRowId != null ? cardRowId : matched.getId();
            }
            log.warning("[MetaOpsApplier] resolveFormControlParentId: parentScope '" + parentScope
                    + "' no entity matched, fallback to header panel");
        }
        return MetaOpsUtils.findHeaderPanelId(formMeta);
    }

    /**
     * CardEntry 场景：通过 CardEntryAp → CardEntryViewAp → CardEntryRowAp 路由到真正的字段容纳节点。
     * 普通 Entry 或找不到对应 CardEntry 结构时返回 null（让调用方回退到 entityId）。
     */
    private String findCardEntryRowApId(FormMetadata formMeta, String entityId) {
        // Three passes: a CardEntryAp whose id equals the entity id, that control's first
        // CardEntryViewAp child, and that view's first CardEntryRowAp child. Any missing link
        // returns null.
        String cardEntryApId = null;
        for (ControlAp<?> item : formMeta.getItems()) {
            if (item instanceof CardEntryAp && entityId.equals(item.getId())) {
                cardEntryApId = item.getId();
                break;
            }
        }
        if (cardEntryApId == null) return null;

        String viewApId = null;
        for (ControlAp<?> item : formMeta.getItems()) {
            if (item instanceof CardEntryViewAp && cardEntryApId.equals(item.getParentId())) {
                viewApId = item.getId();
                break;
            }
        }
        if (viewApId == null) return null;

        for (ControlAp<?> item : formMeta.getItems()) {
            if (item instanceof CardEntryRowAp && viewApId.equals(item.getParentId())) {
                log.info("[MetaOpsApplier] resolveFormControlParentId: detected card entry, routing to CardEntryRowAp id=" + item.getId());
                return item.getId();
            }
        }
        return null;
    }

    /**
     * 将 basedataNumber 通过 MetadataDao 解析为表单元数据的内部 ID。
     * 查询失败或查不到时记录警告并返回 null。
     */
    private String resolveBaseEntityId(String basedataNumber) {
        // Blank input returns null without a query. The number is trimmed and looked up in the
        // Form category.
        if (basedataNumber == null || basedataNumber.trim().isEmpty()) return null;
        try {
            String id = MetadataDao.getIdByNumber(basedataNumber.trim(), MetaCategory.Form);
            if (id != null && !id.trim().isEmpty()) {
                return id.trim();
            }
        } catch (Exception e) {
            log.warning("[MetaOpsApplier] resolveBaseEntityId 失败，降级使用 number: "
                    + basedataNumber + ", err=" + e.getMessage());
        }
        // 查询不到时记录警告并返回 null
        log.warning("[FieldHandler] resolveBaseEntityId: cannot resolve '" + basedataNumber
                + "' to ID, returning null");
        return null;
    }

    /**
     * 精确插入字段到数据实体模型：按 extra.afterField 定位插入位置。
     *
     * <p>在字段所属父实体的 items 中查找与 afterField 匹配的条目（精确 → isv 前缀容错），
     * 在其之后插入新字段；若未找到则追加到父实体 items 末尾。</p>
     *
     * <p>同时同步维护 EntityMetadata 的平铺 items：主实体字段插入到第一个 EntryEntity 之前；
     * 分录实体字段直接追加到末尾。父实体未找到时只插入平铺 items。</p>
     */
    private void insertEntityField(EntityMetadata entityMeta, Field<?> field, Map<String, Object> extra) {
        // afterKey is read from extra by MetaOpsUtils; null means append at the end.
        String afterKey = MetaOpsUtils.resolveAfterKey(extra);

        // 在所属父实体的 items 中查找 afterKey 位置
        Entity<?, ?> parentEntity = MetaOpsUtils.findParentEntity(field.getParentId(), entityMeta);
        // Two lists are kept in step: the parent entity's own items, which are placed precisely,
        // and the flat EntityMetadata items, which follow the syncToFlatList rules.
        if (parentEntity != null) {
            List<?> parentItems = parentEntity.getItems();
            boolean isEntryEntity = parentEntity instanceof EntryEntity;
            if (afterKey != null) {
                // 精确匹配 afterKey
                for (int i = 0; i < parentItems.size(); i++) {
                    Object item = parentItems.get(i);
                    if (item instanceof EntityItem && afterKey.equals(((EntityItem) item).getKey())) {
                        @SuppressWarnings("unchecked")
                        List<Object> mutableItems = (List<Object>) parentItems;
                        // Inserts right after the match, then renumbers the parent list. Example:
                        // afterField "b" in [a, b, c] gives [a, b, new, c].
                        mutableItems.add(i + 1, field);
                        MetaOpsUtils.renumberEntityItems(mutableItems);
                        log.info("[MetaOpsApplier] insertEntityField: 精确匹配 afterField='" + afterKey
                                + "', inserted into parent entity at position=" + (i + 1) + ", index=" + field.getIndex());
                        syncToFlatList(entityMeta, field, isEntryEntity);
                        return;
                    }
                }
                // fuzzy 匹配：忽略 isv 前缀差异
                String afterKeySuffix = MetaOpsUtils.stripIsvPrefix(afterKey);
                // Second chance that ignores prefix differences; the first item whose stripped key
                // matches wins.
                for (int i = 0; i < parentItems.size(); i++) {
                    Object item = parentItems.get(i);
                    if (item instanceof EntityItem) {
                        String itemKey = ((EntityItem) item).getKey();
                        if (itemKey != null && afterKeySuffix.equals(MetaOpsUtils.stripIsvPrefix(itemKey))) {
                            @SuppressWarnings("unchecked")
                            List<Object> mutableItems = (List<Object>) parentItems;
                            mutableItems.add(i + 1, field);
                            MetaOpsUtils.renumberEntityItems(mutableItems);
                            log.warning("[MetaOpsApplier] insertEntityField: afterField='" + afterKey
                                    + "', fuzzy matched, actual key='" + itemKey + "', index=" + field.getIndex());
                            syncToFlatList(entityMeta, field, isEntryEntity);
                            return;
                        }
                    }
                }
                // No match at all: the parent's existing keys are logged to help the caller, and
                // the field is appended at the end.
                StringBuilder existingKeys = new StringBuilder();
                for (Object item : parentItems) {
                    if (item instanceof EntityItem) {
                        String k = ((EntityItem) item).getKey();
                        if (k != null) existingKeys.append(k).append(", ");
                    }
                }
                log.warning("[MetaOpsApplier] insertEntityField: afterField='" + afterKey
                        + "' not found in parent entity hierarchy, fallback to append. Fields: [" + existingKeys + "]");
            }
            // fallback：追加到父实体 items 末尾
            @SuppressWarnings("unchecked")
            List<Object> mutableItems = (List<Object>) parentItems;
            mutableItems.add(field);
            MetaOpsUtils.renumberEntityItems(mutableItems);
            log.info("[MetaOpsApplier] insertEntityField: 追加到父实体 '" + parentEntity.getKey()
                    + "' hierarchy end, key=" + field.getKey() + ", index=" + field.getIndex());
            syncToFlatList(entityMeta, field, isEntryEntity);
            return;
        }

        // 父实体未找到，回退到平铺 items 插入
        log.warning("[MetaOpsApplier] insertEntityField: 未找到父实体(parentId=" + field.getParentId() + "), fallback to flat list insertion");
        // When the parent entity is not found, only the flat list gets the field, placed before
        // the first entry entity.
        insertToFlatListBeforeEntry(entityMeta, field);
    }

    /**
     * Entry fields are appended to the end of the flat list. Header fields are placed before the
     * first EntryEntity, so header items stay ahead of the entries.
     */
    private void syncToFlatList(EntityMetadata entityMeta, Field<?> field, boolean isEntryField) {
        if (isEntryField) {
            entityMeta.getItems().add(field);
        } else {
            insertToFlatListBeforeEntry(entityMeta, field);
        }
    }

    /**
     * 将字段插入 EntityMetadata 平铺 items 中第一个 EntryEntity 之前；无 EntryEntity 则追加到末尾。
     */
    private void insertToFlatListBeforeEntry(EntityMetadata entityMeta, Field<?> field) {
        List<?> items = entityMeta.getItems();
        // Example: the flat list [Main, f1, f2, EntryA, e1] becomes [Main, f1, f2, new, EntryA,
        // e1]. With no entry entity, the field goes last.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof EntryEntity) {
                @SuppressWarnings("unchecked")
                List<Object> mutable = (List<Object>) items;
                mutable.add(i, field);
                return;
            }
        }
        @SuppressWarnings("unchecked")
        List<Object> mutable = (List<Object>) items;
        mutable.add(field);
    }

    /**
     * 将字段的表单控件插入到表单中：按 extra.afterField 定位插入位置。
     *
     * <p>在目标容器的 items 列表中查找与 afterField 匹配的控件，在其之后插入新控件；
     * 若未找到则追加到容器末尾。无论是否找到容器，控件都会追加到表单顶层 items。</p>
     */
    private void insertFormFieldAp(FormMetadata formMeta, FieldAp fieldAp, Map<String, Object> extra) {
        // Placement mirrors insertEntityField, but on the container control's items, with keys
        // read by MetaOpsUtils.extractFieldApKey.
        String afterKey = MetaOpsUtils.resolveAfterKey(extra);
        boolean isEntryFieldAp = fieldAp instanceof EntryFieldAp;

        // 在目标容器的 items 中精确插入到 afterKey 之后
        ContainerAp<?> container = MetaOpsUtils.findContainerByPanelId(formMeta, fieldAp.getParentId());
        if (container != null) {
            List<?> containerItems = container.getItems();
            if (afterKey != null) {
                // 精确匹配 afterKey
                for (int i = 0; i < containerItems.size(); i++) {
                    Object item = containerItems.get(i);
                    String itemKey = MetaOpsUtils.extractFieldApKey(item);
                    if (afterKey.equals(itemKey)) {
                        @SuppressWarnings("unchecked")
                        List<Object> mutableItems = (List<Object>) containerItems;
                        mutableItems.add(i + 1, fieldAp);
                        MetaOpsUtils.renumberContainerItems(mutableItems);
                        log.info("[MetaOpsApplier] insertFormFieldAp: 精确匹配 afterField='" + afterKey
                                + "', inserted into container at position=" + (i + 1) + ", index=" + fieldAp.getIndex());
                        // Besides the container's list, the control is always appended to the
                        // form's top-level items, which the lookups in this class scan.
                        formMeta.getItems().add(fieldAp);
                        return;
                    }
                }
                // fuzzy 匹配：忽略 isv 前缀差异
                String afterKeySuffix = MetaOpsUtils.stripIsvPrefix(afterKey);
                for (int i = 0; i < containerItems.size(); i++) {
                    Object item = containerItems.get(i);
                    String itemKey = MetaOpsUtils.extractFieldApKey(item);
                    if (itemKey != null && afterKeySuffix.equals(MetaOpsUtils.stripIsvPrefix(itemKey))) {
                        @SuppressWarnings("unchecked")
                        List<Object> mutableItems = (List<Object>) containerItems;
                        mutableItems.add(i + 1, fieldAp);
                        MetaOpsUtils.renumberContainerItems(mutableItems);
                        log.warning("[MetaOpsApplier] insertFormFieldAp: afterField='" + afterKey
                                + "', fuzzy matched, actual key='" + itemKey + "', index=" + fieldAp.getIndex());
                        formMeta.getItems().add(fieldAp);
                        return;
                    }
                }
                StringBuilder existingKeys = new StringBuilder();
                for (Object item : containerItems) {
                    String k = MetaOpsUtils.extractFieldApKey(item);
                    if (k != null) existingKeys.append(k).append(", ");
                }
                log.warning("[MetaOpsApplier] insertFormFieldAp: afterField='" + afterKey
                        + "' not found in container hierarchy, fallback to append. Container fields: [" + existingKeys + "]");
            }
            // fallback：追加到容器末尾
            @SuppressWarnings("unchecked")
            List<Object> mutableItems = (List<Object>) containerItems;
            mutableItems.add(fieldAp);
            MetaOpsUtils.renumberContainerItems(mutableItems);
            log.info("[MetaOpsApplier] insertFormFieldAp: 追加到容器(id=" + container.getId()
                    + ") hierarchy end, key=" + fieldAp.getKey() + ", index=" + fieldAp.getIndex());
        } else {
            log.warning("[MetaOpsApplier] insertFormFieldAp: 未找到 parentId=" + fieldAp.getParentId()
                    + ", container not found, fallback to flat list append");
        }
        // Reached both after a container append and when no container was found. In the second
        // case the control exists only in the top-level list.
        formMeta.getItems().add(fieldAp);
    }

    /**
     * 递归删除以 targetId 为 parentId 的所有 EntityItem，并级联删除对应的表单控件与列表列。
     */
    private void removeChildrenByParentId(EntityMetadata entityMeta, FormMetadata formMeta, String targetId) {
        // 收集直接子 ID
        List<String> childIds = new ArrayList<>();
        // Direct children are removed through the iterator during the scan while their ids are
        // collected. Recursion happens only afterwards, so nested removals never touch a list that
        // is still being iterated.
        Iterator<?> it = entityMeta.getItems().iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next instanceof EntityItem) {
                EntityItem ei = (EntityItem) next;
                if (targetId.equals(ei.getParentId())) {
                    childIds.add(ei.getId());
                    // Each removed child also loses its first control with that key and every list
                    // column bound to it.
                    removeFormItemByKey(formMeta, ei.getKey());
                    removeListColumnByFieldKey(formMeta, ei.getKey());
                    it.remove();
                }
            }
        }

        // 递归处理所有直接子
        for (String childId : childIds) {
            // Works level by level: the children of each removed item are cleared in turn, so
            // deeper descendants go as well.
            removeChildrenByParentId(entityMeta, formMeta, childId);
        }
    }

    /**
     * 从表单中删除对应 key 的 FieldAp 或 EntryFieldAp 控件。
     */
    private void removeFormItemByKey(FormMetadata formMeta, String key) {
        // A null item list means there is nothing to remove.
        List<?> items = formMeta.getItems();
        if (items == null) return;
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            String itemKey = null;
            // Only FieldAp and EntryFieldAp controls can match; any other control type leaves
            // itemKey null.
            if (item instanceof EntryFieldAp) {
                itemKey = ((EntryFieldAp) item).getKey();
            } else if (item instanceof FieldAp) {
                itemKey = ((FieldAp) item).getKey();
            }
            // Only the first control with the key is removed, from its container's items too.
            if (key.equals(itemKey)) {
                it.remove();
                ContainerAp<?> container = MetaOpsUtils.findContainerByPanelId(formMeta, ((ControlAp<?>) item).getParentId());
                if (container != null) container.getItems().remove(item);
                return;
            }
        }
    }

    /**
     * 从表单对应的列表元数据中移除对应字段的 ListColumnAp 列定义：
     * 通过 ListColumnAp.getListFieldId() 是否等于被删字段 key 匹配。
     */
    private void removeListColumnByFieldKey(FormMetadata formMeta, String fieldKey) {
        // Works on the list metadata reached through MetaOpsUtils.getListMeta; when there is none,
        // there are no columns to clean.
        FormMetadata listMeta = MetaOpsUtils.getListMeta(formMeta);
        if (listMeta == null) return;
        List<?> listItems = listMeta.getItems();
        Iterator<?> it = listItems.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof ListColumnAp) {
                ListColumnAp col = (ListColumnAp) item;
                // 通过 listFieldId == field key 匹配
                if (fieldKey.equals(col.getListFieldId())) {
                    it.remove();
                    log.info("[FieldHandler] 字段删除级联移除列表列: fieldKey=" + fieldKey
                            + ", columnKey=" + col.getKey());
                }
            }
        }
    }
}
