/*
 * Sets the complex designer properties that ComplexPropertyRouter and MetadataExecutionService
 * name. Every method loads the form by number, refuses what MetadataUtil.checkEditable refuses,
 * changes the loaded copy and saves form and entity together (MetaPropertyService.edit /
 * editElement and saveMetadata). The property a method sets is named after the method (its
 * complexType with a capital first letter: setFeatures sets Features, setFormula sets Formula);
 * setImageIconProperty and setRawProperty take the name from the router. Form-level properties go
 * to the root control, the list layout's root control and the main entity; element-level ones to
 * every field, entity or control carrying the element key, each only where it has that property.
 * A missing form or element, or a property no target has, is a failed PropertyResult and nothing
 * is saved; a value that cannot take the property's type throws IllegalArgumentException, which
 * the router reports as a data-type error. A few methods do more than set one value: comboItems
 * rebuilds a combo field's options, the dropdownItems add and remove variants merge by item
 * value, flexType resolves the referenced base data field by key, baseEntityId and billEntityId
 * turn a form number into its id, and fieldId and entryId turn a field or entry key into its id.
 */
package kd.bos.designer.property.setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.ai.service.FieldCreatorRegistry;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.FieldAp;

/**
 * 复杂属性设置服务
 *
 * <p>按表单编码加载元数据，设置表单级或元素级（字段/分录/控件）复杂属性并保存。</p>
 */
public final class ComplexPropertyService {

    /**
     * Resource project passed to every ResManager.loadKDString call here, so all messages of this
     * class are looked up together with their ComplexPropertyService_N keys.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /**
     * Keys that name a list item, tried in this order ignoring case; an item with none of them is
     * compared as a whole.
     */
    private static final String[] ITEM_ID_KEYS = {"value", "key", "id", "number"};

    /**
     * Private because the class holds only static methods and is never instantiated.
     */
    private ComplexPropertyService() {
    }

    /* ========== 表单级别权限/业务规则/协议 ========== */

    /** 设置权限控制（PermissionControl）。 */
    public static PropertyResult setPermissionControl(String formNumber, Map<String, Object> data) {
        return setFormProperty(formNumber, "PermissionControl", data);
    }

    /** 设置权限维度（PermissionDimension）。 */
    public static PropertyResult setPermissionDimension(String formNumber, Map<String, Object> data) {
        return setFormProperty(formNumber, "PermissionDimension", data);
    }

    /** 设置权限项（PermissionItems）。 */
    public static PropertyResult setPermissionItems(String formNumber, List<Map<String, Object>> data) {
        return setFormProperty(formNumber, "PermissionItems", data);
    }

    /** 设置业务控制（BusinessControl）。 */
    public static PropertyResult setBusinessControl(String formNumber, Map<String, Object> data) {
        return setFormProperty(formNumber, "BusinessControl", data);
    }

    /** 设置网络互斥控制（NetworkControl）；元素可以是操作编码字符串或 Map。 */
    public static PropertyResult setNetworkControl(String formNumber, List<Map<String, Object>> data) {
        return setFormProperty(formNumber, "NetworkControl", data);
    }

    /** 设置关联设置（LinkSet）。 */
    public static PropertyResult setLinkSet(String formNumber, Map<String, Object> data) {
        return setFormProperty(formNumber, "LinkSet", data);
    }

    /** 设置默认页面设置（DefaultPageSetting）。 */
    public static PropertyResult setDefaultPageSetting(String formNumber, String data) {
        return setFormProperty(formNumber, "DefaultPageSetting", data);
    }

    /** 设置用户选项（UserOption）。 */
    public static PropertyResult setUserOption(String formNumber, String data) {
        return setFormProperty(formNumber, "UserOption", data);
    }

    /** 设置单据类型参数（BillTypePara）。 */
    public static PropertyResult setBillTypePara(String formNumber, String data) {
        return setFormProperty(formNumber, "BillTypePara", data);
    }

    /** 设置单据参数（BillParameter）。 */
    public static PropertyResult setBillParameter(String formNumber, String data) {
        return setFormProperty(formNumber, "BillParameter", data);
    }

    /* ========== 字段/分录级别 ========== */

    /** 设置元素特性（Features）。 */
    public static PropertyResult setFeatures(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "Features", data);
    }

    /** 设置必录条件（MustInputCondition）。 */
    public static PropertyResult setMustInputCondition(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "MustInputCondition", data);
    }

    /**
     * 替换下拉列表字段的全部选项。
     *
     * <p>每项为 Map（value，label 或 caption 作为显示名，缺省用 value）或字符串（值与显示名相同），
     * 序号从 1 起按列表顺序；null 项跳过。</p>
     */
    public static PropertyResult setComboItems(String formNumber, String elementKey, List<Map<String, Object>> items) {
        List<ComboItem> options = toComboItems(items);
        return MetaPropertyService.editElement(formNumber, elementKey, (ctx, elements) -> {
            ComboField combo = null;
            for (Object element : elements) {
                if (element instanceof ComboField) {
                    combo = (ComboField) element;
                    break;
                }
            }
            if (combo == null) {
                return String.format(ResManager.loadKDString("元素 %1$s 不是下拉列表字段，不能设置下拉选项。", "ComplexPropertyService_0", BOS_DESIGNER_AI), elementKey);
            }
            combo.getItems().clear();
            combo.getItems().addAll(options);
            return null;
        });
    }

    /** 设置基础资料实体（BaseEntityId）；传入表单编码时转换为表单ID。 */
    public static PropertyResult setBaseEntityId(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "BaseEntityId", toFormId(data));
    }

    /** 设置过滤条件（Filter）。 */
    public static PropertyResult setFilter(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "Filter", data);
    }

    /** 设置条件过滤规则（ConditionalFilterRule）。 */
    public static PropertyResult setConditionalFilterRule(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "ConditionalFilterRule", data);
    }

    /** 设置引用属性（RefProps）。 */
    public static PropertyResult setRefProps(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "RefProps", data);
    }

    /** 设置显示属性（DisplayProp）。 */
    public static PropertyResult setDisplayProp(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "DisplayProp", data);
    }

    /** 设置编辑搜索属性（EditSearchProp）。 */
    public static PropertyResult setEditSearchProp(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "EditSearchProp", data);
    }

    /** 设置汇总到字段（SummaryToField）。 */
    public static PropertyResult setSummaryToField(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "SummaryToField", data);
    }

    /** 设置比较类型配置（CompareTypeConfig）。 */
    public static PropertyResult setCompareTypeConfig(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "CompareTypeConfig", data);
    }

    /** 设置拆分表（SplitTables）。 */
    public static PropertyResult setSplitTables(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "SplitTables", data);
    }

    /** 设置冻结列（FreezeList）。 */
    public static PropertyResult setFreezeList(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "FreezeList", data);
    }

    /** 设置初始化字段（InitField）。 */
    public static PropertyResult setInitField(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "InitField", data);
    }

    /** 设置即时同步（InstantSync）。 */
    public static PropertyResult setInstantSync(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "InstantSync", data);
    }

    /** 替换下拉项（DropdownItems）。 */
    public static PropertyResult setDropdownItems(String formNumber, String elementKey, List<Map<String, Object>> items) {
        return setElementProperty(formNumber, elementKey, "DropdownItems", items);
    }

    /** 追加下拉项（DropdownItems）：按 value（或 key/id/number）去重，已存在的跳过。 */
    public static PropertyResult addDropdownItems(String formNumber, String elementKey, List<Map<String, Object>> items) {
        return mergeListProperty(formNumber, elementKey, "DropdownItems", items, true);
    }

    /** 移除下拉项（DropdownItems）：按 value（或 key/id/number）匹配，元素可以是 Map 或字符串。 */
    public static PropertyResult removeDropdownItems(String formNumber, String elementKey, List<Map<String, Object>> items) {
        return mergeListProperty(formNumber, elementKey, "DropdownItems", items, false);
    }

    /** 设置提示设置（TipsSetting）。 */
    public static PropertyResult setTipsSetting(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "TipsSetting", data);
    }

    /** 设置样式（Style）。 */
    public static PropertyResult setStyle(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "Style", data);
    }

    /* ========== 表单变量/合并/机构 ========== */

    /** 设置表单变量（FormVariable）。 */
    public static PropertyResult setFormVariable(String formNumber, List<Map<String, Object>> data) {
        return setFormProperty(formNumber, "FormVariable", data);
    }

    /** 设置合并关联设置（CtLinkSet）。 */
    public static PropertyResult setCtLinkSet(String formNumber, Map<String, Object> data) {
        return setFormProperty(formNumber, "CtLinkSet", data);
    }

    /** 设置组织关系列表（OrgRelationList）。 */
    public static PropertyResult setOrgRelationList(String formNumber, List<Map<String, Object>> data) {
        return setFormProperty(formNumber, "OrgRelationList", data);
    }

    /* ========== 列表显示项 ========== */

    /** 设置列表字段（ListFieldId，字段 key）。 */
    public static PropertyResult setListFieldId(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "ListFieldId", data);
    }

    /** 设置操作编码（OperationKey）。 */
    public static PropertyResult setOperationKey(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "OperationKey", data);
    }

    /** 设置引用布局（RefLayout）。 */
    public static PropertyResult setRefLayout(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "RefLayout", data);
    }

    /** 设置组织职能（OrgFuncs）。 */
    public static PropertyResult setOrgFuncs(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "OrgFuncs", data);
    }

    /** 设置组织视图方案（OrgViewScheme）。 */
    public static PropertyResult setOrgViewScheme(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "OrgViewScheme", data);
    }

    /** 设置辅助资料类别（AsstTypeId）。 */
    public static PropertyResult setAsstTypeId(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "AsstTypeId", data);
    }

    /** 设置默认值（DefValue），按字段的默认值类型转换。 */
    public static PropertyResult setDefValue(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "DefValue", data);
    }

    /** 设置默认值设计（DefValueDesign）。 */
    public static PropertyResult setDefValueDesign(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "DefValueDesign", data);
    }

    /** 设置引用单据（BillEntityId）；传入表单编码时转换为表单ID。 */
    public static PropertyResult setBillEntityId(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "BillEntityId", toFormId(data));
    }

    /** 设置状态项（StatusItems）。 */
    public static PropertyResult setStatusItems(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "StatusItems", data);
    }

    /** 设置公式（Formula）。 */
    public static PropertyResult setFormula(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "Formula", data);
    }

    /** 设置组织关系（OrgRelation）。 */
    public static PropertyResult setOrgRelation(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "OrgRelation", data);
    }

    /** 设置默认隐藏字段（DefaultHiddenFields）。 */
    public static PropertyResult setDefaultHiddenFields(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "DefaultHiddenFields", data);
    }

    /** 设置列表排序（ListSortSetting）。 */
    public static PropertyResult setListSortSetting(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "ListSortSetting", data);
    }

    /** 设置可选范围（SelectableRange）。 */
    public static PropertyResult setSelectableRange(String formNumber, String elementKey, Map<String, Object> data) {
        return setElementProperty(formNumber, elementKey, "SelectableRange", data);
    }

    /**
     * 设置弹性域类型（FlexType）及引用的基础资料字段（RefBaseFieldId）。
     *
     * @param flexTypeId      弹性域类型，正整数
     * @param refBaseFieldKey 引用的基础资料字段 key；null 表示不修改，空串表示清除
     */
    public static PropertyResult setFlexType(String formNumber, String elementKey, String flexTypeId, String refBaseFieldKey) {
        int flexType = toFlexType(flexTypeId);
        return MetaPropertyService.editElement(formNumber, elementKey, (ctx, elements) -> {
            String err = MetaPropertyService.setOnTargets(elements, elementKey, "FlexType", flexType);
            if (err != null || refBaseFieldKey == null) {
                return err;
            }
            String refId = "";
            if (!refBaseFieldKey.isEmpty()) {
                Field<?> ref = findField(ctx, refBaseFieldKey);
                if (ref == null) {
                    return String.format(ResManager.loadKDString("引用的基础资料字段不存在: %1$s。", "ComplexPropertyService_1", BOS_DESIGNER_AI), refBaseFieldKey);
                }
                // A flexible field hangs on a base data reference; any other field cannot carry it.
                if (!(ref instanceof BasedataField)) {
                    return String.format(ResManager.loadKDString("字段 %1$s 不是基础资料字段，不能作为弹性域的引用字段。", "ComplexPropertyService_2", BOS_DESIGNER_AI), refBaseFieldKey);
                }
                refId = ref.getId();
            }
            return MetaPropertyService.setOnTargets(elements, elementKey, "RefBaseFieldId", refId);
        });
    }

    /** 设置弹性域类型（FlexType），引用字段不变。 */
    public static PropertyResult setFlexType(String formNumber, String elementKey, String flexTypeId) {
        int flexType = toFlexType(flexTypeId);
        return setElementProperty(formNumber, elementKey, "FlexType", flexType);
    }

    /** 设置引用显示属性（RefDisplayProp）。 */
    public static PropertyResult setRefDisplayProp(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "RefDisplayProp", data);
    }

    /** 设置类别类型（ItemClassType）。 */
    public static PropertyResult setItemClassType(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "ItemClassType", data);
    }

    /** 设置区域字段（ZoneField）。 */
    public static PropertyResult setZoneField(String formNumber, String elementKey, String data) {
        return setElementProperty(formNumber, elementKey, "ZoneField", data);
    }

    /**
     * 设置元素的字符串属性（图片、图标及其他按名设置的字符串属性）。
     *
     * @param propName 属性名，如 ImageKey、fontClass、BKImgFieldId
     */
    public static PropertyResult setImageIconProperty(String formNumber, String elementKey, String propName, String value) {
        return setElementProperty(formNumber, elementKey, propName, value);
    }

    /** 设置前端插件（JSPlugins），表单级。 */
    public static PropertyResult setJSPlugins(String formNumber, List<Map<String, Object>> data) {
        return setFormProperty(formNumber, "JSPlugins", data);
    }

    /* ========== 折叠/布局/操作 ========== */

    /** 设置折叠字段（CollapFields）。 */
    public static PropertyResult setCollapFields(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "CollapFields", data);
    }

    /**
     * 按属性名原样设置元素属性，data 可为任意类型（含 null），按属性类型转换。
     *
     * @param propName 属性名，如 CollapForm、UploadConfig
     */
    public static PropertyResult setRawProperty(String formNumber, String elementKey, String propName, Object data) {
        return setElementProperty(formNumber, elementKey, propName, data);
    }

    /* ========== 其他 ========== */

    /** 设置批量特性编辑（BatchFeaturesEdit）。 */
    public static PropertyResult setBatchFeaturesEdit(String formNumber, Map<String, Object> data) {
        return setFormProperty(formNumber, "BatchFeaturesEdit", data);
    }

    /** 设置列表用户选项（ListUserOption）。 */
    public static PropertyResult setListUserOption(String formNumber, String data) {
        return setFormProperty(formNumber, "ListUserOption", data);
    }

    /** 设置列表打开单据布局（ListOpenLayoutBill）。 */
    public static PropertyResult setListOpenLayoutBill(String formNumber, String data) {
        return setFormProperty(formNumber, "ListOpenLayoutBill", data);
    }

    /**
     * 设置控件绑定的字段（FieldId）；传入字段 key 时转换为字段ID，并把字段控件绑定到该字段。
     */
    public static PropertyResult setFieldId(String formNumber, String elementKey, String data) {
        return MetaPropertyService.editElement(formNumber, elementKey, (ctx, elements) -> {
            Field<?> field = StringUtils.isBlank(data) ? null : findField(ctx, data);
            String fieldId = field != null ? field.getId() : data;
            String err = MetaPropertyService.setOnTargets(elements, elementKey, "FieldId", fieldId);
            if (err == null && field != null) {
                // The control carries the field object as well as its id; both name the same field.
                for (Object element : elements) {
                    if (element instanceof FieldAp) {
                        ((FieldAp) element).setField(field);
                    }
                }
            }
            return err;
        });
    }

    /** 设置控件绑定的分录（EntryId）；传入分录 key 时转换为分录ID。 */
    public static PropertyResult setEntryId(String formNumber, String elementKey, String data) {
        return MetaPropertyService.editElement(formNumber, elementKey, (ctx, elements) -> {
            String entryId = data;
            if (StringUtils.isNotBlank(data) && ctx.entityMetadata != null) {
                for (EntityItem<?> item : ctx.entityMetadata.getItems()) {
                    if (item instanceof Entity && data.equals(item.getKey())) {
                        entryId = item.getId();
                        break;
                    }
                }
            }
            return MetaPropertyService.setOnTargets(elements, elementKey, "EntryId", entryId);
        });
    }

    /** 设置搜索字段项（SearchFieldItems）。 */
    public static PropertyResult setSearchFieldItems(String formNumber, String elementKey, List<Map<String, Object>> data) {
        return setElementProperty(formNumber, elementKey, "SearchFieldItems", data);
    }

    /** 设置页签布局（TabLayout）。 */
    public static PropertyResult setTabLayout(String formNumber, Map<String, Object> data) {
        return setFormProperty(formNumber, "TabLayout", data);
    }

    /* ========== 内部实现 ========== */

    private static PropertyResult setFormProperty(String formNumber, String propName, Object value) {
        return MetaPropertyService.edit(formNumber, ctx -> MetaPropertyService.setOnTargets(
                MetaPropertyService.formTargets(ctx), ctx.formNumber, propName, value));
    }

    private static PropertyResult setElementProperty(String formNumber, String elementKey, String propName, Object value) {
        return MetaPropertyService.editElement(formNumber, elementKey,
                (ctx, elements) -> MetaPropertyService.setOnTargets(elements, elementKey, propName, value));
    }

    /**
     * Adds the items whose id no current item has, or removes the current items whose id the
     * given items name, on every element that has the property, and writes the list back.
     */
    private static PropertyResult mergeListProperty(String formNumber, String elementKey, String propName,
                                                    List<Map<String, Object>> items, boolean add) {
        List<?> given = items != null ? items : Collections.emptyList();
        return MetaPropertyService.editElement(formNumber, elementKey, (ctx, elements) -> {
            List<Object> targets = new ArrayList<>();
            for (Object element : elements) {
                if (MetaPropertyService.hasProperty(element, propName)) {
                    targets.add(element);
                }
            }
            if (targets.isEmpty()) {
                // Reports the unsupported property in the same words as a plain set.
                return MetaPropertyService.setOnTargets(elements, elementKey, propName, null);
            }
            for (Object target : targets) {
                List<Object> current = MetaPropertyService.readListProperty(target, propName);
                if (add) {
                    Set<String> ids = new HashSet<>();
                    for (Object item : current) {
                        ids.add(itemId(item));
                    }
                    for (Object item : given) {
                        // ids grows as items are added, so an item repeated in the request is
                        // added once.
                        if (item != null && ids.add(itemId(item))) {
                            current.add(item);
                        }
                    }
                } else {
                    Set<String> ids = new HashSet<>();
                    for (Object item : given) {
                        if (item != null) {
                            ids.add(itemId(item));
                        }
                    }
                    current.removeIf(item -> ids.contains(itemId(item)));
                }
                String err = MetaPropertyService.setOnTargets(Collections.singletonList(target), elementKey, propName, current);
                if (err != null) {
                    return err;
                }
            }
            return null;
        });
    }

    /**
     * The id of a list item: its value, key, id or number (first present, ignoring case), the
     * text of a scalar, or the JSON of an item that has none of these keys.
     */
    private static String itemId(Object item) {
        Map<String, Object> map = MetaPropertyService.asMap(item);
        if (map == null) {
            return String.valueOf(item);
        }
        for (String key : ITEM_ID_KEYS) {
            Object value = getIgnoreCase(map, key);
            if (value != null) {
                return String.valueOf(value);
            }
        }
        return MetaPropertyService.toJson(map);
    }

    private static Object getIgnoreCase(Map<String, Object> map, String key) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (key.equalsIgnoreCase(e.getKey()) && e.getValue() != null) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Combo options from the request, numbered from 1: a map gives value and label (label, then
     * caption, then the value), any other item is both value and label; null items are skipped.
     */
    private static List<ComboItem> toComboItems(List<Map<String, Object>> items) {
        if (items == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("下拉选项必须是列表。", "ComplexPropertyService_3", BOS_DESIGNER_AI));
        }
        List<ComboItem> options = new ArrayList<>();
        int seq = 1;
        for (Object item : (List<?>) items) {
            if (item == null) {
                continue;
            }
            String value;
            String label;
            Map<String, Object> map = MetaPropertyService.asMap(item);
            if (map != null) {
                Object v = getIgnoreCase(map, "value");
                value = v != null ? String.valueOf(v) : "";
                Object l = getIgnoreCase(map, "label");
                if (l == null) {
                    l = getIgnoreCase(map, "caption");
                }
                label = l != null ? String.valueOf(l) : value;
            } else {
                value = String.valueOf(item);
                label = value;
            }
            options.add(new ComboItem(seq++, FieldCreatorRegistry.ls(label), value));
        }
        return options;
    }

    /** The first field of the form's entity whose key, or else whose id, equals the text. */
    private static Field<?> findField(MetaPropertyService.MetaContext ctx, String keyOrId) {
        if (ctx.entityMetadata == null) {
            return null;
        }
        Field<?> byId = null;
        for (EntityItem<?> item : ctx.entityMetadata.getItems()) {
            if (item instanceof Field) {
                if (keyOrId.equals(item.getKey())) {
                    return (Field<?>) item;
                }
                if (byId == null && keyOrId.equals(item.getId())) {
                    byId = (Field<?>) item;
                }
            }
        }
        return byId;
    }

    /** The id of the form whose number is the text, or the text itself (taken to be an id). */
    private static String toFormId(String numberOrId) {
        if (StringUtils.isBlank(numberOrId)) {
            return numberOrId;
        }
        String id = MetadataUtil.getFormIdByNumber(numberOrId.trim());
        return StringUtils.isNotBlank(id) ? id : numberOrId;
    }

    private static int toFlexType(String flexTypeId) {
        try {
            int flexType = Integer.parseInt(flexTypeId == null ? "" : flexTypeId.trim());
            if (flexType > 0) {
                return flexType;
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new IllegalArgumentException(String.format(ResManager.loadKDString("flexTypeId 必须是正整数: %1$s", "ComplexPropertyService_4", BOS_DESIGNER_AI), flexTypeId));
    }
}
