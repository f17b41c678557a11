/*
 * Dispatches a request to change one complex designer property to the service method that handles
 * it. route checks the parameter, the form number and complexType, then routeInner switches on the
 * exact complexType. It converts the untyped data to a Map, a List of maps or a String and calls
 * ComplexPropertyService or ReportPropertyService. Element-level types go through
 * requireElementKey, so the element key is checked before any data conversion runs. No exception
 * leaves route: bad input, unknown types and anything thrown while routing all come back as a
 * failed PropertyResult with a localized message, and thrown errors are also logged.
 */
package kd.bos.designer.property.setting;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 复杂属性统一路由器
 * <p>
 * 将 complexType 映射到具体的 Service 方法。
 * </p>
 */
public final class ComplexPropertyRouter {

    /**
     * Gets one error entry for each exception caught in route, carrying the sanitized complexType
     * and formNumber with the exception passed as the last argument.
     */
    private static final Log logger = LogFactory.getLog(ComplexPropertyRouter.class);

    /**
     * Resource project passed to every ResManager.loadKDString call here, so all messages of this
     * class are looked up together with their ComplexPropertyRouter_N keys.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /**
     * Private because the class holds only static methods and is never instantiated.
     */
    private ComplexPropertyRouter() {
    }

    /**
     * 路由并执行复杂属性设置。
     */
    public static PropertyResult route(ComplexPropertySetParam param) {
        // Checks run in a fixed order and stop at the first failure: null param, then blank
        // formNumber, then blank complexType. The complexType check also means routeInner never
        // switches on null, which would throw a NullPointerException. elementKey is not checked
        // here because form-level types do not use it; requireElementKey checks it for each case
        // that needs it.
        if (param == null) {
            return PropertyResult.fail(ResManager.loadKDString("参数不能为空。", "ComplexPropertyRouter_0", BOS_DESIGNER_AI, new Object[0]));
        }
        if (StringUtils.isBlank(param.getFormNumber())) {
            return PropertyResult.fail(ResManager.loadKDString("formNumber 不能为空。", "ComplexPropertyRouter_1", BOS_DESIGNER_AI, new Object[0]));
        }
        if (StringUtils.isBlank(param.getComplexType())) {
            return PropertyResult.fail(ResManager.loadKDString("complexType 不能为空。", "ComplexPropertyRouter_2", BOS_DESIGNER_AI, new Object[0]));
        }

        // Values are read once and passed on, so the catch blocks log exactly the formNumber and
        // complexType that were routed.
        String formNumber = param.getFormNumber();
        String elementKey = param.getElementKey();
        String complexType = param.getComplexType();
        // data stays untyped here; each branch decides whether it must be a Map, a List or a
        // String, or passes it on as is.
        Object data = param.getData();

        try {
            // Every path inside returns a PropertyResult, and exceptions are turned into failed
            // results below, so callers only need to inspect the returned result.
            return routeInner(formNumber, elementKey, complexType, data);
        } catch (IllegalArgumentException e) {
            // toMap / toList 中的类型校验
            logger.error("ComplexPropertyRouter data type error, complexType={}, formNumber={}",
                    sanitizeLogParam(complexType), sanitizeLogParam(formNumber), e);
            // Any IllegalArgumentException ends up here, whether thrown by toMap or toList or by a
            // service method, and its message is put into the data-type template. For example, a
            // String sent for permissionControl yields that template filled with the message that
            // data must be a Map.
            return PropertyResult.fail(String.format(ResManager.loadKDString("复杂属性数据类型错误: %1$s。", "ComplexPropertyRouter_6", BOS_DESIGNER_AI, new Object[0]), e.getMessage()));
        } catch (Exception e) {
            logger.error("ComplexPropertyRouter error, complexType={}, formNumber={}",
                    sanitizeLogParam(complexType), sanitizeLogParam(formNumber), e);
            // All other exceptions, including those thrown by the service methods, use the general
            // error template. If the exception has no message, String.format writes the text null
            // in its place.
            return PropertyResult.fail(String.format(ResManager.loadKDString("设置复杂属性异常: %1$s。", "ComplexPropertyRouter_4", BOS_DESIGNER_AI, new Object[0]), e.getMessage()));
        }
    }

    /**
     * Maps each complexType name to one service call. Matching is on exact strings, so letter case
     * matters: the report types start with an upper-case letter, while all others are camel case
     * starting lower-case. Form-level types call the service with formNumber only, and
     * element-level types are wrapped in requireElementKey. Conversion happens inside each branch,
     * so a wrong data shape is only detected by the branch that needs that shape.
     */
    private static PropertyResult routeInner(String formNumber, String elementKey, String complexType, Object data) {
        switch (complexType) {

            /* ========== 表单级别权限/业务规则/协议 ========== */

            case "permissionControl":
                // Form-level branches ignore elementKey entirely, even when the caller sends one.
                return ComplexPropertyService.setPermissionControl(formNumber, toMap(data));

            case "permissionDimension":
                return ComplexPropertyService.setPermissionDimension(formNumber, toMap(data));

            case "permissionItems":
                // toList only checks that data is a List; its elements are handed on as maps
                // without being checked here.
                return ComplexPropertyService.setPermissionItems(formNumber, toList(data));

            case "businessControl":
                return ComplexPropertyService.setBusinessControl(formNumber, toMap(data));

            case "networkControl":
                return ComplexPropertyService.setNetworkControl(formNumber, toList(data));

            case "linkSet":
                return ComplexPropertyService.setLinkSet(formNumber, toMap(data));

            case "defaultPageSetting":
                // toStr never throws: null data becomes an empty string and any other object its
                // String.valueOf form, so the number 1 arrives as "1".
                return ComplexPropertyService.setDefaultPageSetting(formNumber, toStr(data));

            case "userOption":
                return ComplexPropertyService.setUserOption(formNumber, toStr(data));

            case "billTypePara":
                return ComplexPropertyService.setBillTypePara(formNumber, toStr(data));

            case "billParameter":
                return ComplexPropertyService.setBillParameter(formNumber, toStr(data));

            /* ========== 字段/分录级别 ========== */

            case "features":
                // The call sits in a lambda so that toMap runs only after requireElementKey has
                // accepted the key. With a blank key the caller gets the elementKey message even
                // if data also has the wrong type.
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setFeatures(formNumber, elementKey, toMap(data)));

            case "mustInputCondition":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setMustInputCondition(formNumber, elementKey, toMap(data)));

            case "comboItems":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setComboItems(formNumber, elementKey, toList(data)));

            case "baseEntityId":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setBaseEntityId(formNumber, elementKey, toStr(data)));

            case "filter":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setFilter(formNumber, elementKey, toMap(data)));

            case "conditionalFilterRule":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setConditionalFilterRule(formNumber, elementKey, toList(data)));

            case "refProps":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRefProps(formNumber, elementKey, toStr(data)));

            case "displayProp":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setDisplayProp(formNumber, elementKey, toStr(data)));

            case "editSearchProp":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setEditSearchProp(formNumber, elementKey, toStr(data)));

            case "summaryToField":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setSummaryToField(formNumber, elementKey, toStr(data)));

            case "compareTypeConfig":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setCompareTypeConfig(formNumber, elementKey, toMap(data)));

            case "splitTables":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setSplitTables(formNumber, elementKey, toList(data)));

            case "freezeList":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setFreezeList(formNumber, elementKey, toList(data)));

            case "initField":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setInitField(formNumber, elementKey, toList(data)));

            case "instantSync":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setInstantSync(formNumber, elementKey, toMap(data)));

            case "dropdownItems":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setDropdownItems(formNumber, elementKey, toList(data)));

            // The add and remove variants share the elementKey rule with dropdownItems but call
            // separate service methods; all three take a List.
            case "dropdownItems.add":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.addDropdownItems(formNumber, elementKey, toList(data)));

            case "dropdownItems.remove":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.removeDropdownItems(formNumber, elementKey, toList(data)));

            case "tipsSetting":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setTipsSetting(formNumber, elementKey, toMap(data)));

            case "style":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setStyle(formNumber, elementKey, toMap(data)));

            /* ========== 表单变量/合并/机构 ========== */

            case "formVariable":
                // formVariable, ctLinkSet and orgRelationList are form-level and need no
                // elementKey.
                return ComplexPropertyService.setFormVariable(formNumber, toList(data));

            case "ctLinkSet":
                return ComplexPropertyService.setCtLinkSet(formNumber, toMap(data));

            case "orgRelationList":
                return ComplexPropertyService.setOrgRelationList(formNumber, toList(data));

            /* ========== 列表显示项 ========== */

            case "listFieldId":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setListFieldId(formNumber, elementKey, toStr(data)));

            case "operationKey":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setOperationKey(formNumber, elementKey, toStr(data)));

            case "refLayout":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRefLayout(formNumber, elementKey, toStr(data)));

            case "orgFuncs":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setOrgFuncs(formNumber, elementKey, toStr(data)));

            case "orgViewScheme":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setOrgViewScheme(formNumber, elementKey, toStr(data)));

            case "asstTypeId":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setAsstTypeId(formNumber, elementKey, toStr(data)));

            case "defValue":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setDefValue(formNumber, elementKey, toStr(data)));

            case "defValueDesign":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setDefValueDesign(formNumber, elementKey, toMap(data)));

            case "billEntityId":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setBillEntityId(formNumber, elementKey, toStr(data)));

            case "statusItems":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setStatusItems(formNumber, elementKey, toList(data)));

            case "formula":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setFormula(formNumber, elementKey, toStr(data)));

            case "orgRelation":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setOrgRelation(formNumber, elementKey, toMap(data)));

            case "defaultHiddenFields":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setDefaultHiddenFields(formNumber, elementKey, toList(data)));

            case "listSortSetting":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setListSortSetting(formNumber, elementKey, toList(data)));

            case "selectableRange":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setSelectableRange(formNumber, elementKey, toMap(data)));

            case "flexType":
                // data 可以是 Map（flexTypeId / refBaseFieldKey）或字符串
                return requireElementKey(elementKey,
                        () -> {
                            // Map form: flexTypeId is read with toStr, so a missing key gives an
                            // empty string. refBaseFieldKey is passed as null when the key is
                            // absent, but as an empty string when it is present with a null value.
                            // For example, a map holding only flexTypeId 5 calls the four-argument
                            // method with "5" and null.
                            if (data instanceof Map) {
                                Map<String, Object> m = toMap(data);
                                String fti = toStr(m.get("flexTypeId"));
                                String rbfk = m.containsKey("refBaseFieldKey") ? toStr(m.get("refBaseFieldKey")) : null;
                                return ComplexPropertyService.setFlexType(formNumber, elementKey, fti, rbfk);
                            }
                            // Any non-Map data, including null, uses the three-argument overload,
                            // where null arrives as an empty string.
                            return ComplexPropertyService.setFlexType(formNumber, elementKey, toStr(data));
                        });

            case "refDisplayProp":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRefDisplayProp(formNumber, elementKey, toStr(data)));

            case "itemClassType":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setItemClassType(formNumber, elementKey, toList(data)));

            case "zoneField":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setZoneField(formNumber, elementKey, toStr(data)));

            case "backgroundImgKey":
                // Many image and icon types share setImageIconProperty and differ only in the
                // property name passed as the third argument. That name is not always complexType
                // with a capital first letter; cardListBKImgFieldId, for example, uses
                // BKImgFieldId.
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "BackgroundImgKey", toStr(data)));

            case "defaultImgKey":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "DefaultImgKey", toStr(data)));

            case "textBtnIcon":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "TextBtnIcon", toStr(data)));

            case "basedataBtnIcon":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "BasedataBtnIcon", toStr(data)));

            case "statusIcon":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "StatusIcon", toStr(data)));

            case "thumbnailsParam":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "ThumbnailsParam", toStr(data)));

            case "imageKey":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "ImageKey", toStr(data)));

            case "fontClass":
            case "imageHoverKey":
                // Two case labels share one branch, and the ternary picks the property name from
                // the actual complexType: fontClass stays as is, and imageHoverKey becomes
                // ImageHoverKey.
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey,
                                "fontClass".equals(complexType) ? "fontClass" : "ImageHoverKey", toStr(data)));

            case "backgroundImg":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "BackgroundImg", toStr(data)));

            case "widgetId":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "WidgetId", toStr(data)));

            case "cardListBKImgFieldId":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "BKImgFieldId", toStr(data)));

            case "jsPlugins":
                // jsPlugins is form-level even though it sits among element-level cases, so no
                // elementKey is required.
                return ComplexPropertyService.setJSPlugins(formNumber, toList(data));

            case "carouselFigure":
                // carouselFigure also goes through setImageIconProperty, with BasdataNumber as the
                // property name.
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "BasdataNumber", toStr(data)));

            /* ========== 凭证分录设置 ========== */

            case "voucherOperationKey":
                // voucherOperationKey makes the same setOperationKey call as operationKey, so the
                // two names have the same effect.
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setOperationKey(formNumber, elementKey, toStr(data)));

            case "voucherFieldId":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "VoucherFieldId", toStr(data)));

            case "summaryFieldId":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "SummaryFieldId", toStr(data)));

            case "joinPropertyName":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setImageIconProperty(formNumber, elementKey, "JoinPropertyName", toStr(data)));

            /* ========== 折叠/布局/操作 ========== */

            case "collapFields":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setCollapFields(formNumber, elementKey, toList(data)));

            case "flatCollapFields":
                // setRawProperty receives data unconverted, so any shape, including null, is
                // passed on, and toMap or toList cannot throw in these branches.
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "FlatCollapFields", data));

            case "collapForm":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "CollapForm", data));

            case "tabPageOpItems":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "TabPageOperationItems", data));

            case "cardOperationBar":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "CardOperationBarItems", data));

            case "uploadConfig":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "UploadConfig", data));

            case "menuItems":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "MenuItems", data));

            case "listColumnConfig":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "ListColumnConfig", data));

            case "batchSetFilter":
                // batchSetFilter and listBatchSetFilter both write the BatchSetFilter property
                // through setRawProperty.
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "BatchSetFilter", data));

            case "progressBarColor":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "ProgressBarColor", data));

            case "mulCurrencyFields":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "MulCurrencyFields", data));

            case "thumbnailsParamList":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "ThumbnailsParamList", data));

            case "listCompareTypeConfig":
                // Writes CompareTypeConfig as a raw value, unlike compareTypeConfig, which
                // requires a Map and calls setCompareTypeConfig.
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "CompareTypeConfig", data));

            case "listBatchSetFilter":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "BatchSetFilter", data));

            case "carouselImg":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "CarouselImg", data));

            case "summaryFieldIds":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setRawProperty(formNumber, elementKey, "SummaryFieldIds", data));

            /* ========== 其他 ========== */

            case "batchFeaturesEdit":
                // Form-level and Map-based, unlike features, which needs an elementKey.
                return ComplexPropertyService.setBatchFeaturesEdit(formNumber, toMap(data));

            case "listUserOption":
                return ComplexPropertyService.setListUserOption(formNumber, toStr(data));

            case "listOpenLayoutBill":
                return ComplexPropertyService.setListOpenLayoutBill(formNumber, toStr(data));

            case "fieldId":
                // fieldId and entryId pass their value as a String, so null data sets an empty
                // string rather than failing.
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setFieldId(formNumber, elementKey, toStr(data)));

            case "entryId":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setEntryId(formNumber, elementKey, toStr(data)));

            case "searchFieldItems":
                return requireElementKey(elementKey,
                        () -> ComplexPropertyService.setSearchFieldItems(formNumber, elementKey, toList(data)));

            case "tabLayout":
                // tabLayout is form-level and requires a Map.
                return ComplexPropertyService.setTabLayout(formNumber, toMap(data));

            /* ========== 统计表专属属性 ========== */

            case "ReportDataSource":
                // Report types go to ReportPropertyService, all expect a Map and need no
                // elementKey.
                return ReportPropertyService.setReportDataSource(formNumber, toMap(data));

            case "ReportColumns":
                return ReportPropertyService.setReportColumns(formNumber, toMap(data));

            case "ReportFilters":
                return ReportPropertyService.setReportFilters(formNumber, toMap(data));

            case "ReportSorts":
                return ReportPropertyService.setReportSorts(formNumber, toMap(data));

            case "ReportPlugin":
                return ReportPropertyService.setReportPlugin(formNumber, toMap(data));

            default:
                // Unknown names do not throw; the unmatched complexType is put into the message so
                // the caller sees which value was rejected.
                return PropertyResult.fail(String.format(ResManager.loadKDString("不支持的复杂属性类型: %1$s。", "ComplexPropertyRouter_3", BOS_DESIGNER_AI, new Object[0]), complexType));
        }
    }

    /**
     * Returns the failure result without running the action when elementKey is null, empty or
     * whitespace, as judged by StringUtils.isBlank. Otherwise it returns whatever the action
     * returns, and exceptions from the action propagate to the catch blocks in route.
     */
    private static PropertyResult requireElementKey(String elementKey, PropertyAction action) {
        if (StringUtils.isBlank(elementKey)) {
            return PropertyResult.fail(ResManager.loadKDString("该复杂属性类型需要指定 elementKey。", "ComplexPropertyRouter_5", BOS_DESIGNER_AI, new Object[0]));
        }
        return action.execute();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(Object data) {
        // Only the outer type is checked, so null data throws here rather than becoming an empty
        // map. The cast to Map<String, Object> is unchecked, so key and value types are not
        // verified.
        if (data instanceof Map) {
            return (Map<String, Object>) data;
        }
        throw new IllegalArgumentException(ResManager.loadKDString("data 必须是 Map 类型", "ComplexPropertyRouter_7", BOS_DESIGNER_AI, new Object[0]));
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<Map<String, Object>> toList(Object data) {
        // null and arrays both fail the instanceof test and throw. The element type Map<String,
        // Object> is asserted without looking at any element.
        if (data instanceof java.util.List) {
            return (java.util.List<Map<String, Object>>) data;
        }
        throw new IllegalArgumentException(ResManager.loadKDString("data 必须是 List 类型", "ComplexPropertyRouter_8", BOS_DESIGNER_AI, new Object[0]));
    }

    private static String toStr(Object data) {
        // Used both for top-level data and for values read out of a map, as in the flexType
        // branch.
        return data == null ? "" : String.valueOf(data);
    }

    private static String sanitizeLogParam(String input) {
        // null becomes the text null instead of throwing. Carriage returns, line feeds and tabs
        // become underscores, so one logged value cannot split an entry across lines; an a, a line
        // feed and a b are logged as a_b.
        if (input == null) return "null";
        return input.replaceAll("[\\r\\n\\t]", "_");
    }
}
