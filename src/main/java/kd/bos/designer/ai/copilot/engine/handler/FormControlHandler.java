/*
 * Applies AI-generated metadata operations to a form layout: it adds controls, changes their
 * properties by path, removes buttons, containers and tabs, and moves a control to a new parent.
 * All work is done on the flat FormMetadata items list, where each ControlAp points to its parent
 * through parentId. Adding a control runs in a fixed order: resolve the type string to a factory
 * key, build the control, fill its properties, resolve a parent id, append it to items, then
 * position it by index. Removal scans that list repeatedly to drop descendants, and moving updates
 * both parentId and the old and new parents' child lists. Parent lookup, index insertion,
 * renumbering and lenient parsing are delegated to MetaOpsUtils.
 */
package kd.bos.designer.ai.copilot.engine.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.ai.copilot.model.MetaOp;
import kd.bos.designer.ai.copilot.model.MetaTarget;
import kd.bos.metadata.filter.FilterContainerAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.SubCardEntryAp;
import kd.bos.metadata.form.chart.ChartAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.FieldgroupPanelAp;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.SplitContainerAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.container.WizardAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.CarouselFigureAp;
import kd.bos.metadata.form.control.CodeEditAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FilterGridAp;
import kd.bos.metadata.form.control.FloatButtonAp;
import kd.bos.metadata.form.control.FloatMenuItemAp;
import kd.bos.metadata.form.control.HtmlAp;
import kd.bos.metadata.form.control.HyperlinkAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.ImageListAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.ProgressBarAp;
import kd.bos.metadata.form.control.QRCodeAp;
import kd.bos.metadata.form.control.RateAp;
import kd.bos.metadata.form.control.RichTextEditorAp;
import kd.bos.metadata.form.control.TimelineAp;
import kd.bos.metadata.form.control.ToolbarAp;
import kd.bos.metadata.form.control.TransferContainerAp;
import kd.bos.metadata.form.control.TreeViewAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.metadata.form.control.grid.DataGridAp;
import kd.bos.metadata.form.mcontrol.SearchAp;
import kd.bos.metadata.form.mcontrol.mobtable.MobTableAp;
import kd.bos.metadata.form.spread.SpreadAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 表单控件 handler。
 * <p>
 * 覆盖：
 * <ul>
 *   <li>{@code addControl} — 面板/容器/编辑控件/按钮/标签页</li>
 *   <li>{@code modifyFormControlProperty} / {@code modifyFormTabProperty} /
 *       {@code modifyFormButtonProperty} — 按 path 更新普通属性 + 类型化属性</li>
 *   <li>{@code removeButton} / {@code removeContainer} / {@code removeTab}</li>
 *   <li>{@code moveContainer} — 把容器迁移到新父节点</li>
 * </ul>
 * <p>
 * 引擎层通用工具（resolveFormParentId / findContainerByPanelId / renumberContainerItems 等）在 {@link MetaOpsUtils}。
 */
public class FormControlHandler {

    /**
     * Shared by every instance. Each message is prefixed with the class name in brackets so
     * handler output can be filtered in mixed logs.
     */
    private static final Logger log = Logger.getLogger(FormControlHandler.class.getName());

    /**
     * Resource project name passed to ResManager.loadKDString, so the localized exception
     * templates in applyAddControl are looked up under this project.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /**
     * The handler keeps no per-instance state; every method works only on the FormMetadata and
     * MetaOp passed to it, so one instance can serve any number of forms.
     */
    public FormControlHandler(ObjectMapper objectMapper) {
    }

    // ==================== controlType 解析 ====================

    /**
     * 从 MetaOp 中解析 controlType（ControlApFactory key）。
     * <ul>
     *   <li>widget → target.elementType=="widget" → value.controlType（直接是 Factory key）</li>
     *   <li>container → target.elementType=="control" → value.containerType（控件类型，如 "ContainerAp" / "FlexPanelAp"）</li>
     *   <li>button → target.elementType=="button" → value.buttonType（"ButtonAp" / "BarItem"）</li>
     *   <li>listbutton → target.elementType=="listbutton" → value.buttonType</li>
     *   <li>tab → target.elementType=="tab" → value.containerType（容器类型，如 "TabAp" / "TabPageAp"）</li>
     * </ul>
     */
    private String resolveControlType(Map<String, Object> value, MetaTarget.ElementType elementType) {
        // Stays null for any element type not listed below. normalizeToFactoryType passes null
        // through, and applyAddControl then throws its missing-controlType error.
        String raw = null;
        if (elementType == MetaTarget.ElementType.widget) {
            // Widgets have no default type, so a widget op without controlType fails in
            // applyAddControl. The cast also means a non-String controlType throws
            // ClassCastException here.
            raw = (String) value.get("controlType");
        } else if (elementType == MetaTarget.ElementType.control) {
            // Container ops that omit containerType fall back to a plain ContainerAp.
            raw = (String) value.getOrDefault("containerType", "ContainerAp");
        } else if (elementType == MetaTarget.ElementType.button) {
            // The default "BarItem" is a bare name. normalizeToFactoryType turns it into
            // "BarItemAp" when only the suffixed form is a factory key, and that is the string the
            // applySpecificProperties switch later matches.
            raw = (String) value.getOrDefault("buttonType", "BarItem");
        } else if (elementType == MetaTarget.ElementType.listbutton) {
            // List buttons share the same key and default as form buttons; they are told apart
            // only by element type, not by control type.
            raw = (String) value.getOrDefault("buttonType", "BarItem");
        } else if (elementType == MetaTarget.ElementType.tab) {
            // Tab ops that omit containerType create a TabAp; a TabPageAp must be named
            // explicitly.
            raw = (String) value.getOrDefault("containerType", "TabAp");
        }
        return normalizeToFactoryType(raw);
    }

    /**
     * controlType 归一化：尽量转成 {@link ControlApFactory#isSupported(String)} 认的形式。
     * <ul>
     *   <li>当入参已被支持 → 原样返回</li>
     *   <li>当入参是 "XxxPanel"/"XxxContainer" 等裸名 → 尝试补 "Ap" 后缀再匹配</li>
     *   <li>最终仍不支持则原样返回</li>
     * </ul>
     */
    private String normalizeToFactoryType(String raw) {
        // Null is kept as null so the caller can report a missing type instead of looking up the
        // string "nullAp".
        if (raw == null) return null;
        // A string the factory already supports is returned unchanged, so "FlexPanelAp" never
        // becomes "FlexPanelApAp".
        if (ControlApFactory.isSupported(raw)) return raw;
        // Exactly one suffix is tried. For example, "FlexPanel" becomes "FlexPanelAp" if the
        // factory supports that form. "Foo" with an unsupported "FooAp" is returned as "Foo", and
        // getCategory and create then receive the raw string.
        String withAp = raw + "Ap";
        if (ControlApFactory.isSupported(withAp)) return withAp;
        return raw;
    }

    /**
     * 把任意对象转 LocaleString。
     * 支持类型：
     * <ul>
     *   <li>null → null</li>
     *   <li>Map → LocaleString（key 作为 locale，value 作为对应翻译）。用于多语言场景：
     *       {@code {zh_CN: "客户", en_US: "Customer"}}</li>
     *   <li>其他对象 → {@code new LocaleString(String.valueOf(value))}</li>
     * </ul>
     */
    private static LocaleString toLocaleString(Object val) {
        // Null input gives null rather than an empty LocaleString, so setName(null) is what the
        // callers pass on.
        if (val == null) return null;
        if (val instanceof Map) {
            LocaleString ls = new LocaleString();
            Map<?, ?> m = (Map<?, ?>) val;
            // Each entry becomes one locale translation. For example, {zh_CN: "客户", en_US:
            // "Customer"} gives two entries. Non-string keys and values are stringified, so a
            // numeric value 1 becomes "1".
            for (Map.Entry<?, ?> e : m.entrySet()) {
                // Entries with a null key or value are skipped. A map made only of such entries
                // yields an empty LocaleString, not null.
                if (e.getKey() != null && e.getValue() != null) {
                    ls.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            return ls;
        }
        // Any non-Map value, including a List or a number, is stored through its String.valueOf
        // text as a single LocaleString.
        return new LocaleString(String.valueOf(val));
    }

    // ==================== addControl ====================

    /**
     * addControl 分发器。
     */
    public void applyAddControl(FormMetadata formMeta, MetaOp op) {
        // Entry point for every add op, whatever the element type. Validation and factory failures
        // throw or return before the control is appended, so on those paths nothing partial is
        // left in items.
        MetaTarget target = op.getTarget();
        // Unchecked cast: a non-Map op value throws ClassCastException here, before the empty
        // check runs.
        Map<String, Object> value = (Map<String, Object>) op.getValue();
        // An empty or missing value is treated as a no-op with a warning rather than an error, so
        // the caller sees success.
        if (value == null || value.isEmpty()) {
            log.warning("[FormControlHandler] applyAddControl: value is null/empty");
            return;
        }
        // target.value is used as the new control's key and, for non-TAB categories without a
        // name, as its display name too.
        String key = target.getValue();

        String controlType = resolveControlType(value, target.getElementType());
        // The key is filled into the localized template's %1$s slot so the message names the op
        // that lacked a type.
        if (controlType == null || controlType.isEmpty()) {
            throw new RuntimeException(String.format(
                    ResManager.loadKDString("applyAddControl 缺少 controlType，key=%1$s", "FormControlHandler_2", BOS_DESIGNER_AI, new Object[0]), key));
        }

        // The category drives the rest of the method: WIDGET alone is validated, each category has
        // its own parent rule, CONTAINER gets default styles, TAB gets a default backColor, and
        // BUTTON uses a separate index rule.
        ControlCategory category = ControlApFactory.getCategory(controlType);

        // widget 添加时的控件校验
        if (category == ControlCategory.WIDGET) {
            // Validation uses only target.parentScope. That is the same key WIDGET parent
            // resolution reads, so the parent that is checked is also the parent that is used.
            String parentKeyForValidation = target.getParentScope();
            ControlValidation.ValidationResult validationResult = ControlValidation.validate(formMeta, parentKeyForValidation, controlType);
            // A rejected widget aborts the whole op with the validator's reason filled into the
            // localized message. Nothing has been created or appended yet at this point.
            if (!validationResult.isAllowed()) {
                log.warning("[FormControlHandler] applyAddWidget validation failed: " + validationResult.getReason());
                throw new RuntimeException(String.format(
                        ResManager.loadKDString("控件校验失败: %1$s", "FormControlHandler_3", BOS_DESIGNER_AI, new Object[0]), validationResult.getReason()));
            }
        }

        // 1. 通过 ControlApFactory 创建 ControlAp 实例
        ControlAp<?> controlAp = ControlApFactory.create(controlType);
        // Unlike a missing type, a factory that returns null only warns and returns, so the op
        // appears to succeed while adding nothing.
        if (controlAp == null) {
            log.warning("[FormControlHandler] applyAddControl: ControlApFactory returned null for " + controlType);
            return;
        }

        // 2. 设置通用基础属性 — ID 始终由引擎生成，不使用 AI 传入的 ID
        String id = DBServiceHelper.genStringId();
        // Children and later moves refer to this control only by id through parentId, so the
        // engine-generated id must be set before parent and index handling run.
        controlAp.setId(id);
        controlAp.setKey(key);

        // name：传入 Map（如 {zh_CN: "客户", en_US: "Customer"}）时按多语言设置，其他类型按字符串设置；
        // 未传入时非 TAB 类别以 key 作为名称
        if (value.containsKey("name")) {
            controlAp.setName(toLocaleString(value.get("name")));
        } else if (category != ControlCategory.TAB) {
            controlAp.setName(new LocaleString(key));
        }

        // 3. 处理通用 UI 属性（visible/lock/width/height/grow/shrink）
        applyCommonUIProperties(controlAp, value);

        // 4. 处理 specificProperties（根据 controlType 设置各控件特有属性）
        applySpecificProperties(controlAp, controlType, value);

        // 5. 确定父容器（根据 category 不同走不同路径）
        String parentId = resolveParentForCategory(formMeta, op, category, controlType);
        // The parent id can be null, for example for a FloatButtonAp when the first item is not a
        // ContainerAp, or when a toolbar or container key is not found. It is stored as null in
        // that case.
        controlAp.setParentId(parentId);

        // 6. 容器默认样式（CONTAINER 类别）
        if (category == ControlCategory.CONTAINER) {
            // Defaults are written only for keys absent from value. An explicit grow or shrink set
            // by applyCommonUIProperties is therefore kept, whichever of the two runs first.
            applyContainerDefaultStyles(controlAp, value);
        }

        // 7. TAB 类别默认属性（backColor 默认白色）
        if (category == ControlCategory.TAB && controlAp instanceof ContainerAp) {
            // The explicit color is cast to String, so a non-String backColor throws
            // ClassCastException. Without one, tabs default to white like containers. Controls
            // that are not ContainerAp get no color.
            if (value.containsKey("backColor")) {
                ((ContainerAp<?>) controlAp).setBackColor((String) value.get("backColor"));
            } else {
                ((ContainerAp<?>) controlAp).setBackColor("#ffffff");
            }
        }

        // 加入 items
        formMeta.getItems().add(controlAp);

        // 8. 按类别处理 index
        handleControlIndex(formMeta, controlAp, op, category, parentId);

        // By this point the control has been appended to the end of the flat items list and
        // positioned by handleControlIndex. Appending first means the index helpers already see
        // the new control in items. The logged index is the value they left on it.
        log.info("[FormControlHandler] applyAddControl: added " + controlType + " '" + key
                + "', parentId=" + parentId + ", index=" + controlAp.getIndex());
    }

    /**
     * 通用 UI 属性（visible/lock/width/height/grow/shrink）
     */
    private void applyCommonUIProperties(ControlAp<?> controlAp, Map<String, Object> value) {
        // visible and lock are stored as text: Boolean true becomes "true", and a JSON null
        // becomes the string "null".
        if (value.containsKey("visible")) {
            controlAp.setVisible(String.valueOf(value.get("visible")));
        }
        if (value.containsKey("lock")) {
            controlAp.setLock(String.valueOf(value.get("lock")));
        }
        // width and height are cast to String, so a numeric width such as 100 throws
        // ClassCastException; callers must send "100px"-style strings.
        if (value.containsKey("width")) {
            controlAp.setWidth(new LocaleString((String) value.get("width")));
        }
        if (value.containsKey("height")) {
            controlAp.setHeight(new LocaleString((String) value.get("height")));
        }
        // grow and shrink go through MetaOpsUtils.parseInt with 0 as the fallback value.
        if (value.containsKey("grow")) {
            controlAp.setGrow(MetaOpsUtils.parseInt(value.get("grow"), 0));
        }
        if (value.containsKey("shrink")) {
            controlAp.setShrink(MetaOpsUtils.parseInt(value.get("shrink"), 0));
        }
    }

    /**
     * 按 category 解析父容器 id
     */
    private String resolveParentForCategory(FormMetadata formMeta, MetaOp op,
                                            ControlCategory category, String controlType) {
        // The parent key is read differently per category. CONTAINER and TAB take extra.parentKey
        // first, WIDGET reads only target.parentScope, and BUTTON has its own multi-step rule.
        MetaTarget target = op.getTarget();
        Map<String, Object> extra = op.getExtra();

        switch (category) {
            case CONTAINER: {
                // 父查找 key 读取规则：
                //   1) extra.parentKey — 本 handler 显式父容器字段（优先）
                //   2) target.parentScope — MetaOp 通用父字段（默认兜底）
                //
                // extra.parentScope / extra.formParentScope 不被本 handler 读取；若调用侧误用它们传参，
                // 解析结果为 null → 容器挂到 FormAp 根下。这里检测并 warn，
                // 提醒调用侧改用 extra.parentKey 或 target.parentScope。
                String parentKey = null;
                if (extra != null) {
                    // Cast to String: a non-String extra.parentKey throws ClassCastException
                    // instead of falling back to parentScope.
                    parentKey = (String) extra.get("parentKey");
                }
                // The fallback applies only when parentKey is absent or null. An empty string is
                // kept and passed on to resolveFormParentId as it is.
                if (parentKey == null) {
                    parentKey = target.getParentScope();
                }
                // Called after the fallback, so the warning can fire only when both
                // extra.parentKey and target.parentScope are missing or empty.
                warnIfParentKeyMisplaced(category, parentKey, extra, target);
                return MetaOpsUtils.resolveFormParentId(formMeta, parentKey);
            }
            case WIDGET:
                // widget 用 parentScope 做 key
                return MetaOpsUtils.resolveFormParentId(formMeta, target.getParentScope());
            case BUTTON:
                // Buttons need the resolved controlType because floating buttons, menu items,
                // inline buttons and labels, and toolbar items each attach differently.
                return resolveButtonParent(formMeta, op, controlType);
            case TAB: {
                // TAB 的 parent 和 CONTAINER 的读取规则一致（extra.parentKey → target.parentScope）
                String parentKey = null;
                if (extra != null) {
                    parentKey = (String) extra.get("parentKey");
                }
                if (parentKey == null) {
                    parentKey = target.getParentScope();
                }
                warnIfParentKeyMisplaced(category, parentKey, extra, target);
                // Same two-step rule as CONTAINER, so a tab page is placed under its TabAp by
                // naming that tab in extra.parentKey or in target.parentScope.
                return MetaOpsUtils.resolveFormParentId(formMeta, parentKey);
            }
            default:
                // Any other category uses the widget rule, reading target.parentScope only.
                return MetaOpsUtils.resolveFormParentId(formMeta, target.getParentScope());
        }
    }

    /**
     * 检测「调用侧可能误用 parentScope/formParentScope 作为 parentKey」并发 warn。
     *
     * <p>触发条件：解析出的 parentKey 为空，且 extra 中出现以下任一字段：
     * <ul>
     *   <li>extra.parentScope</li>
     *   <li>extra.formParentScope</li>
     * </ul>
     *
     * <p>只 warn，不改变挂到 FormAp 根下的行为。
     */
    private void warnIfParentKeyMisplaced(ControlCategory category,
                                          String resolvedParentKey,
                                          Map<String, Object> extra,
                                          MetaTarget target) {
        // Any non-empty key means a parent was named, whether or not it later resolves, so no
        // warning is needed.
        if (resolvedParentKey != null && !resolvedParentKey.isEmpty()) {
            return; // 正常路径，不 warn
        }
        if (extra == null || extra.isEmpty()) {
            return; // 没扩展字段可读，合法空
        }
        String wrongKey = null;
        // extra.parentScope is checked first; when both misplaced fields are present, only
        // extra.parentScope is named in the warning.
        if (extra.containsKey("parentScope")) {
            wrongKey = "extra.parentScope";
        } else if (extra.containsKey("formParentScope")) {
            wrongKey = "extra.formParentScope";
        }
        if (wrongKey != null) {
            // This only logs; the resolved parent is unchanged and the op continues.
            log.warning("[FormControlHandler] add " + category
                    + ": caller provided '" + wrongKey + "' but this handler recognizes only "
                    + "'extra.parentKey' or 'target.parentScope'. The container will attach to FormAp root. "
                    + "Fix the caller to avoid unexpected UI hierarchy.");
        }
    }

    /**
     * 按钮类控件的父容器解析：
     * <ul>
     *   <li>FloatButtonAp —— 挂到 items 里的第一个控件（若为 ContainerAp）</li>
     *   <li>FloatMenuItemAp —— 按 extra.parentKey 绑定 FloatButtonAp</li>
     *   <li>ButtonAp / LabelAp —— 按 extra.parentKey（缺省 target.parentScope）挂到容器，都没有则挂到 contentpanel</li>
     *   <li>其他 —— 进 Toolbar（按 target.parentScope 查）</li>
     * </ul>
     */
    private String resolveButtonParent(FormMetadata formMeta, MetaOp op, String controlType) {
        Map<String, Object> extra = op.getExtra();
        // Cast to String, so a non-String extra.parentKey throws ClassCastException here.
        String parentKey = extra != null ? (String) extra.get("parentKey") : null;
        // target.parentScope plays two roles: the toolbar key for ordinary buttons, and the
        // fallback container key for ButtonAp and LabelAp.
        String toolbarKey = op.getTarget().getParentScope();

        // FloatButtonAp → 挂到 items 里的第一个控件（若为 ContainerAp）
        if ("FloatButtonAp".equals(controlType)) {
            if (formMeta.getItems() != null && !formMeta.getItems().isEmpty()) {
                Object firstItem = formMeta.getItems().get(0);
                if (firstItem instanceof ContainerAp) {
                    return ((ContainerAp<?>) firstItem).getId();
                }
            }
            return null;
        }

        // FloatMenuItemAp → 挂到父 FloatButtonAp
        if ("FloatMenuItemAp".equals(controlType)) {
            // A menu item is bound only through extra.parentKey, and that key must name a
            // FloatButtonAp. Without the key, or when no such button exists, the parent id is
            // null.
            if (parentKey != null) {
                String parentId = MetaOpsUtils.findButtonIdByKey(formMeta, parentKey, FloatButtonAp.class);
                if (parentId != null) return parentId;
                log.warning("[FormControlHandler] applyAddToolbarButton: 未找到 FloatButtonAp parentKey=" + parentKey);
            }
            return null;
        }

        // ButtonAp / LabelAp 按 extra.parentKey 挂到指定容器
        if ("ButtonAp".equals(controlType) || "LabelAp".equals(controlType)) {
            // extra.parentKey wins over parentScope. For example, parentKey "flexpanel1" with
            // parentScope "toolbar1" looks up "flexpanel1". A named key that is not found gives
            // null; it does not fall back to contentpanel.
            String resolvedParentKey = parentKey != null ? parentKey : toolbarKey;
            if (resolvedParentKey != null) {
                String parentId = MetaOpsUtils.findContainerIdByKey(formMeta, resolvedParentKey);
                if (parentId != null) return parentId;
                log.warning("[FormControlHandler] applyAddToolbarButton: 未找到容器 key=" + resolvedParentKey);
                return null;
            }
            // The contentpanel default is used only when neither key was given. If the form has no
            // container with that key, the result is null.
            return MetaOpsUtils.findContainerIdByKey(formMeta, "contentpanel");
        }

        // 其他按钮类型 → 进 Toolbar
        String toolbarId = MetaOpsUtils.findToolbarId(formMeta, toolbarKey);
        if (toolbarId != null) return toolbarId;
        log.warning("[FormControlHandler] applyAddToolbarButton: 未找到 ToolbarAp"
                + (toolbarKey != null ? " (parentScope=" + toolbarKey + ")" : "")
                + ", button may not display correctly");
        return null;
    }

    /**
     * 为 ContainerAp 设置默认样式（grow/shrink/backColor/margin）
     */
    private void applyContainerDefaultStyles(ControlAp<?> controlAp, Map<String, Object> value) {
        // Controls in the CONTAINER category that are not ContainerAp instances get no default
        // styling at all.
        if (controlAp instanceof ContainerAp) {
            ContainerAp<?> container = (ContainerAp<?>) controlAp;
            // For example, value {grow: 1} gives backColor #ffffff and shrink 0, while grow keeps
            // the 1 that applyCommonUIProperties already set; a given backColor is applied.
            container.setBackColor(value != null && value.containsKey("backColor") ? (String) value.get("backColor") : "#ffffff");
            if (value == null || !value.containsKey("grow")) {
                container.setGrow(0);
            }
            if (value == null || !value.containsKey("shrink")) {
                container.setShrink(0);
            }
            Style containerStyle = container.getStyle();
            // A missing Style or Margin is created so the top margin can always be written.
            if (containerStyle == null) {
                containerStyle = new Style();
            }
            Margin containerMargin = containerStyle.getMargin();
            if (containerMargin == null) {
                containerMargin = new Margin();
            }
            // The top margin is always forced to 10px, replacing any top margin the factory
            // default style carried. The other margin sides of an existing Margin are left as they
            // were.
            containerMargin.setTop("10px");
            // Both set calls are needed: a newly created Margin or Style is not attached to the
            // container until it is set back.
            containerStyle.setMargin(containerMargin);
            container.setStyle(containerStyle);
        }
    }

    /**
     * 按 category 处理 controlAp 的 index 赋值并在 parent 内插入（指定 index）。
     * <ul>
     *   <li>BUTTON：由 {@link MetaOpsUtils#resolveButtonIndex} 计算 index</li>
     *   <li>其他（CONTAINER/WIDGET/TAB）：从 op.extra.index 读目标位置（缺省 -1），
     *       通过 {@link MetaOpsUtils#insertIntoParentAtIndex} 在父容器 items 内按指定位置插入</li>
     * </ul>
     *
     * @param formMeta    表单元数据
     * @param controlAp   待插入的控件
     * @param op          MetaOp（含 extra.index 用于插入位置，可选）
     * @param category    控件类别
     * @param parentId    解析出来的父容器 id
     */
    private void handleControlIndex(FormMetadata formMeta, ControlAp<?> controlAp,
                                    MetaOp op, ControlCategory category, String parentId) {
        // Only extra.index is read here; for buttons, resolveButtonIndex may also read other extra
        // entries.
        Map<String, Object> extra = op.getExtra();

        if (category == ControlCategory.BUTTON) {
            // Buttons get only an index value computed from the form and the resolved parent id.
            // No insertIntoParentAtIndex call is made for them.
            int buttonIndex = MetaOpsUtils.resolveButtonIndex(formMeta, extra, parentId);
            controlAp.setIndex(buttonIndex);
        } else {
            // widget / container / tab 统一按 extra.index 走 insertIntoParentAtIndex
            int specifiedIndex = -1;
            if (extra != null && extra.containsKey("index")) {
                // A missing or unparsable extra.index falls back to -1, and that value is passed
                // on to insertIntoParentAtIndex.
                specifiedIndex = MetaOpsUtils.parseInt(extra.get("index"), -1);
            }
            MetaOpsUtils.insertIntoParentAtIndex(formMeta, parentId, controlAp, specifiedIndex);
        }
    }

    /**
     * 根据 controlType 设置特有属性
     */
    private void applySpecificProperties(ControlAp<?> controlAp, String controlType,
                                         Map<String, Object> value) {
        // 按钮公共属性
        if (controlAp instanceof ButtonAp) {
            // Common button keys are applied to every ButtonAp instance, including its subclasses.
            // They run before the switch below adds the type-specific keys.
            ButtonAp button = (ButtonAp) controlAp;
            if (value.containsKey("operationKey")) {
                button.setOperationKey(String.valueOf(value.get("operationKey")));
            }
            if (value.containsKey("buttonStyle")) {
                // Each MetaOpsUtils fallback in this method is used only when a present value
                // cannot be parsed; absent keys are never touched, so factory defaults remain.
                button.setButtonStyle(MetaOpsUtils.parseInt(value.get("buttonStyle"), 0));
            }
            if (value.containsKey("imageKey")) {
                button.setImageKey(String.valueOf(value.get("imageKey")));
            }
            if (value.containsKey("commitValidate")) {
                button.setCommitValidate(MetaOpsUtils.parseBoolean(value.get("commitValidate"), false));
            }
            if (value.containsKey("fontClass")) {
                button.setfontClass(String.valueOf(value.get("fontClass")));
            }
        }

        // The switch matches on the type string, not on the runtime class, so every case re-checks
        // instanceof and does nothing if the factory built a different class. controlType is never
        // null here because applyAddControl throws on a null type first.
        switch (controlType) {
            case "VectorAp":
                if (controlAp instanceof VectorAp) {
                    VectorAp v = (VectorAp) controlAp;
                    if (value.containsKey("fontClass")) v.setfontClass(String.valueOf(value.get("fontClass")));
                    if (value.containsKey("clickable")) v.setClickable(MetaOpsUtils.parseBoolean(value.get("clickable"), false));
                }
                break;
            case "HyperlinkAp":
                if (controlAp instanceof HyperlinkAp) {
                    HyperlinkAp h = (HyperlinkAp) controlAp;
                    if (value.containsKey("linkUrl")) h.setLinkUrl(String.valueOf(value.get("linkUrl")));
                    if (value.containsKey("showUnderline")) h.setShowUnderline(MetaOpsUtils.parseBoolean(value.get("showUnderline"), false));
                }
                break;
            case "SearchAp":
                if (controlAp instanceof SearchAp) {
                    SearchAp s = (SearchAp) controlAp;
                    // searchEmptyText is always stored as a single-language LocaleString; unlike
                    // name, a locale map becomes the text of the map itself.
                    if (value.containsKey("searchEmptyText")) s.setSearchEmptyText(new LocaleString(String.valueOf(value.get("searchEmptyText"))));
                    if (value.containsKey("showModel")) s.setShowModel(MetaOpsUtils.parseInt(value.get("showModel"), 0));
                }
                break;
            case "TreeViewAp":
                if (controlAp instanceof TreeViewAp) {
                    TreeViewAp t = (TreeViewAp) controlAp;
                    if (value.containsKey("rootVisible")) t.setRootVisible(MetaOpsUtils.parseBoolean(value.get("rootVisible"), false));
                    if (value.containsKey("multiCheck")) t.setMulti(MetaOpsUtils.parseBoolean(value.get("multiCheck"), false));
                    if (value.containsKey("dragEnable")) t.setDragEnable(MetaOpsUtils.parseBoolean(value.get("dragEnable"), false));
                }
                break;
            case "QRCodeAp":
                if (controlAp instanceof QRCodeAp) {
                    QRCodeAp q = (QRCodeAp) controlAp;
                    if (value.containsKey("qrCodeShowStyle")) q.setQrCodeShowStyle(MetaOpsUtils.parseInt(value.get("qrCodeShowStyle"), 0));
                    if (value.containsKey("showBarCodeValue")) q.setShowBarCodeValue(MetaOpsUtils.parseBoolean(value.get("showBarCodeValue"), false));
                }
                break;
            case "CodeEditAp":
                if (controlAp instanceof CodeEditAp) {
                    CodeEditAp c = (CodeEditAp) controlAp;
                    if (value.containsKey("fileType")) c.setFileType(String.valueOf(value.get("fileType")));
                    if (value.containsKey("codeEditTheme")) c.setCodeEditTheme(String.valueOf(value.get("codeEditTheme")));
                    if (value.containsKey("showLineNumber")) c.setShowLineNumber(MetaOpsUtils.parseBoolean(value.get("showLineNumber"), false));
                }
                break;
            case "ProgressBarAp":
                if (controlAp instanceof ProgressBarAp) {
                    ProgressBarAp p = (ProgressBarAp) controlAp;
                    if (value.containsKey("intervalTime")) p.setIntervalTime(MetaOpsUtils.parseInt(value.get("intervalTime"), 0));
                    if (value.containsKey("progressBarStyle")) p.setProgressBarStyle(MetaOpsUtils.parseInt(value.get("progressBarStyle"), 0));
                }
                break;
            case "RateAp":
                if (controlAp instanceof RateAp) {
                    RateAp r = (RateAp) controlAp;
                    if (value.containsKey("rateType")) r.setRateType(String.valueOf(value.get("rateType")));
                    // totalScore goes through BigDecimal of its text, so "3.5" or 5 both work.
                    // Non-numeric text throws NumberFormatException, and because this runs before
                    // the control is appended, the failed add leaves nothing in items.
                    if (value.containsKey("totalScore")) r.setTotalScore(new BigDecimal(String.valueOf(value.get("totalScore"))));
                    if (value.containsKey("allowHalf")) r.setAllowHalf(MetaOpsUtils.parseBoolean(value.get("allowHalf"), false));
                }
                break;
            case "TimelineAp":
                if (controlAp instanceof TimelineAp) {
                    TimelineAp tl = (TimelineAp) controlAp;
                    if (value.containsKey("layoutType")) tl.setLayoutType(String.valueOf(value.get("layoutType")));
                    if (value.containsKey("axisPosition")) tl.setAxisPosition(String.valueOf(value.get("axisPosition")));
                }
                break;
            case "HtmlAp":
                if (controlAp instanceof HtmlAp) {
                    HtmlAp html = (HtmlAp) controlAp;
                    if (value.containsKey("htmlContent")) html.setHtmlContent(String.valueOf(value.get("htmlContent")));
                }
                break;
            case "SpreadAp":
                if (controlAp instanceof SpreadAp) {
                    SpreadAp sp = (SpreadAp) controlAp;
                    if (value.containsKey("showEditToolBar")) sp.setShowEditToolBar(MetaOpsUtils.parseBoolean(value.get("showEditToolBar"), false));
                }
                break;
            case "CarouselFigureAp":
                if (controlAp instanceof CarouselFigureAp) {
                    CarouselFigureAp cf = (CarouselFigureAp) controlAp;
                    if (value.containsKey("carouselTime")) cf.setCarouselTime(String.valueOf(value.get("carouselTime")));
                }
                break;
            case "WizardAp":
                if (controlAp instanceof WizardAp) {
                    WizardAp w = (WizardAp) controlAp;
                    if (value.containsKey("wizardType")) w.setWizardType(String.valueOf(value.get("wizardType")));
                }
                break;
            case "SplitContainerAp":
                if (controlAp instanceof SplitContainerAp) {
                    SplitContainerAp sc = (SplitContainerAp) controlAp;
                    if (value.containsKey("splitStyle")) sc.setSplitStyle(MetaOpsUtils.parseInt(value.get("splitStyle"), 0));
                    if (value.containsKey("splitPosition")) sc.setSplitPosition(String.valueOf(value.get("splitPosition")));
                }
                break;
            case "ImageAp":
                if (controlAp instanceof ImageAp) {
                    ImageAp img = (ImageAp) controlAp;
                    if (value.containsKey("imageKey")) img.setImageKey(String.valueOf(value.get("imageKey")));
                    if (value.containsKey("imageHoverKey")) img.setImageHoverKey(String.valueOf(value.get("imageHoverKey")));
                    if (value.containsKey("clickable")) img.setClickable(MetaOpsUtils.parseBoolean(value.get("clickable"), false));
                    if (value.containsKey("imageZoom")) img.setImageZoom(MetaOpsUtils.parseBoolean(value.get("imageZoom"), false));
                    if (value.containsKey("sectionMagnifier")) img.setSectionMagnifier(MetaOpsUtils.parseBoolean(value.get("sectionMagnifier"), false));
                }
                break;
            case "ImageListAp":
                if (controlAp instanceof ImageListAp) {
                    ImageListAp il = (ImageListAp) controlAp;
                    if (value.containsKey("displayTitle")) il.setDisplayTitle(MetaOpsUtils.parseBoolean(value.get("displayTitle"), false));
                    if (value.containsKey("multiImg")) il.setMultiImg(MetaOpsUtils.parseBoolean(value.get("multiImg"), false));
                    if (value.containsKey("uploadImg")) il.setUploadImg(MetaOpsUtils.parseBoolean(value.get("uploadImg"), false));
                    if (value.containsKey("maxImgSize")) il.setMaxImgSize(MetaOpsUtils.parseInt(value.get("maxImgSize"), 0));
                    if (value.containsKey("imgSource")) il.setImgSource(MetaOpsUtils.parseInt(value.get("imgSource"), 0));
                    if (value.containsKey("showName")) il.setShowName(MetaOpsUtils.parseBoolean(value.get("showName"), false));
                    if (value.containsKey("colNum")) il.setColNum(MetaOpsUtils.parseInt(value.get("colNum"), 0));
                }
                break;
            case "AttachmentPanelAp":
                if (controlAp instanceof AttachmentPanelAp) {
                    AttachmentPanelAp ap = (AttachmentPanelAp) controlAp;
                    if (value.containsKey("collapsible")) ap.setCollapsible(MetaOpsUtils.parseBoolean(value.get("collapsible"), false));
                    if (value.containsKey("defaultCollapse")) ap.setDefaultCollapse(MetaOpsUtils.parseBoolean(value.get("defaultCollapse"), false));
                    // Fallback true for showTitle, unlike most boolean keys here, which fall back
                    // to false.
                    if (value.containsKey("showTitle")) ap.setShowTitle(MetaOpsUtils.parseBoolean(value.get("showTitle"), true));
                    if (value.containsKey("showAttachmentTips")) ap.setShowAttachmentTips(MetaOpsUtils.parseBoolean(value.get("showAttachmentTips"), false));
                    if (value.containsKey("expandMore")) ap.setExpandMore(MetaOpsUtils.parseBoolean(value.get("expandMore"), false));
                    if (value.containsKey("uploadProgressBar")) ap.setUploadProgressBar(MetaOpsUtils.parseBoolean(value.get("uploadProgressBar"), false));
                }
                break;
            case "FloatButtonAp":
                if (controlAp instanceof FloatButtonAp) {
                    FloatButtonAp fb = (FloatButtonAp) controlAp;
                    // A present but unparsable floatPos falls back to 7.
                    if (value.containsKey("floatPos")) fb.setFloatPos(MetaOpsUtils.parseInt(value.get("floatPos"), 7));
                    if (value.containsKey("pinned")) fb.setPinned(MetaOpsUtils.parseBoolean(value.get("pinned"), false));
                    if (value.containsKey("offsetV")) fb.setOffsetV(String.valueOf(value.get("offsetV")));
                    if (value.containsKey("offsetH")) fb.setOffsetH(String.valueOf(value.get("offsetH")));
                }
                break;
            case "TransferContainerAp":
                if (controlAp instanceof TransferContainerAp) {
                    TransferContainerAp tc = (TransferContainerAp) controlAp;
                    if (value.containsKey("transferContainerStyle")) tc.setTransferContainerStyle(MetaOpsUtils.parseInt(value.get("transferContainerStyle"), 0));
                }
                break;
            case "FieldgroupPanelAp":
                if (controlAp instanceof FieldgroupPanelAp) {
                    FieldgroupPanelAp fp = (FieldgroupPanelAp) controlAp;
                    if (value.containsKey("showTitle")) fp.setShowTitle(MetaOpsUtils.parseBoolean(value.get("showTitle"), false));
                }
                break;
            case "LabelAp":
                if (controlAp instanceof LabelAp) {
                    LabelAp label = (LabelAp) controlAp;
                    if (value.containsKey("clickable")) label.setClickable(MetaOpsUtils.parseBoolean(value.get("clickable"), false));
                    if (value.containsKey("autoTextWrap")) label.setAutoTextWrap(MetaOpsUtils.parseBoolean(value.get("autoTextWrap"), false));
                    if (value.containsKey("labelStyle")) label.setLabelStyle(String.valueOf(value.get("labelStyle")));
                }
                break;
            case "FloatMenuItemAp":
                if (controlAp instanceof FloatMenuItemAp) {
                    FloatMenuItemAp fmi = (FloatMenuItemAp) controlAp;
                    if (value.containsKey("imageHoverKey")) fmi.setImageHoverKey(String.valueOf(value.get("imageHoverKey")));
                }
                break;
            case "BarItemAp":
                if (controlAp instanceof BarItemAp) {
                    BarItemAp barItem = (BarItemAp) controlAp;
                    if (value.containsKey("operationStyle")) barItem.setOperationStyle(MetaOpsUtils.parseInt(value.get("operationStyle"), 0));
                    if (value.containsKey("moreButtonModel")) barItem.setMoreButtonModel(String.valueOf(value.get("moreButtonModel")));
                }
                break;
            case "DataGridAp":
                if (controlAp instanceof DataGridAp) {
                    DataGridAp grid = (DataGridAp) controlAp;
                    if (value.containsKey("showSeq")) grid.setShowSeq(MetaOpsUtils.parseBoolean(value.get("showSeq"), false));
                    // Setter names such as setShowSelChexkbox are used exactly as the metadata API
                    // spells them.
                    if (value.containsKey("showSelCheckbox")) grid.setShowSelChexkbox(MetaOpsUtils.parseBoolean(value.get("showSelCheckbox"), true));
                    if (value.containsKey("multi")) grid.setMulti(MetaOpsUtils.parseBoolean(value.get("multi"), true));
                }
                break;
            case "FlexPanelAp":
                if (controlAp instanceof FlexPanelAp) {
                    FlexPanelAp flex = (FlexPanelAp) controlAp;
                    if (value.containsKey("direction")) flex.setDirection(String.valueOf(value.get("direction")));
                    if (value.containsKey("wrap")) flex.setWrap(MetaOpsUtils.parseBoolean(value.get("wrap"), true));
                    if (value.containsKey("lazyLoad")) flex.setLazyLoad(MetaOpsUtils.parseBoolean(value.get("lazyLoad"), true));
                    if (value.containsKey("maximize")) flex.setMaximize(MetaOpsUtils.parseBoolean(value.get("maximize"), false));
                    if (value.containsKey("hideTitle")) flex.setHideTitle(MetaOpsUtils.parseBoolean(value.get("hideTitle"), false));
                }
                break;
            case "TabAp":
                if (controlAp instanceof TabAp) {
                    TabAp tab = (TabAp) controlAp;
                    if (value.containsKey("hideNavigation")) tab.setHideNavigation(MetaOpsUtils.parseBoolean(value.get("hideNavigation"), false));
                    if (value.containsKey("canSlide")) tab.setCanSlide(MetaOpsUtils.parseBoolean(value.get("canSlide"), false));
                    if (value.containsKey("tabStyle")) tab.setTabStyle(MetaOpsUtils.parseInt(value.get("tabStyle"), 0));
                    if (value.containsKey("canCloseAll")) tab.setCanCloseAll(MetaOpsUtils.parseBoolean(value.get("canCloseAll"), false));
                    if (value.containsKey("defaultActivePage")) tab.setDefaultActivePage(String.valueOf(value.get("defaultActivePage")));
                    if (value.containsKey("canFull")) tab.setCanFull(MetaOpsUtils.parseBoolean(value.get("canFull"), false));
                }
                break;
            case "TabPageAp":
                if (controlAp instanceof TabPageAp) {
                    TabPageAp tabPage = (TabPageAp) controlAp;
                    if (value.containsKey("imageKey")) tabPage.setImageKey(String.valueOf(value.get("imageKey")));
                }
                break;
            case "ToolbarAp":
                if (controlAp instanceof ToolbarAp) {
                    ToolbarAp toolbar = (ToolbarAp) controlAp;
                    if (value.containsKey("moreButtonVisible")) toolbar.setMoreButtonVisible(MetaOpsUtils.parseBoolean(value.get("moreButtonVisible"), false));
                }
                break;
            case "RichTextEditorAp":
                if (controlAp instanceof RichTextEditorAp) {
                    RichTextEditorAp rte = (RichTextEditorAp) controlAp;
                    if (value.containsKey("richTextEditorStyle")) rte.setRichTextEditorStyle(MetaOpsUtils.parseInt(value.get("richTextEditorStyle"), 0));
                    if (value.containsKey("autoSave")) rte.setAutoSave(MetaOpsUtils.parseBoolean(value.get("autoSave"), false));
                    if (value.containsKey("contentEncode")) rte.setContentEncode(MetaOpsUtils.parseBoolean(value.get("contentEncode"), false));
                    // A present but unparsable maxRichTextLength falls back to 20971520 rather
                    // than 0.
                    if (value.containsKey("maxRichTextLength")) rte.setMaxRichTextLength(MetaOpsUtils.parseInt(value.get("maxRichTextLength"), 20971520));
                }
                break;
            // All four chart types share the ChartAp title and legend keys.
            case "BarChartAp":
            case "PieChartAp":
            case "HistogramChartAp":
            case "PointLineChartAp":
                if (controlAp instanceof ChartAp) {
                    ChartAp<?> chart = (ChartAp<?>) controlAp;
                    if (value.containsKey("showTitle")) chart.setShowTitle(MetaOpsUtils.parseBoolean(value.get("showTitle"), true));
                    if (value.containsKey("titleAlign")) chart.setTitleAlign(String.valueOf(value.get("titleAlign")));
                    if (value.containsKey("showLegend")) chart.setShowLegend(MetaOpsUtils.parseBoolean(value.get("showLegend"), false));
                    if (value.containsKey("legendAlign")) chart.setLegendAlign(String.valueOf(value.get("legendAlign")));
                }
                break;
            case "BillListAp":
                if (controlAp instanceof BillListAp) {
                    BillListAp list = (BillListAp) controlAp;
                    // A present but unparsable pageRow falls back to 20.
                    if (value.containsKey("pageRow")) list.setPageRow(MetaOpsUtils.parseInt(value.get("pageRow"), 20));
                    if (value.containsKey("multi")) list.setMulti(MetaOpsUtils.parseBoolean(value.get("multi"), false));
                    if (value.containsKey("defaultOrder")) list.setDefaultOrder(MetaOpsUtils.parseBoolean(value.get("defaultOrder"), true));
                    if (value.containsKey("multiOrder")) list.setMultiOrder(MetaOpsUtils.parseBoolean(value.get("multiOrder"), false));
                }
                break;
            case "FieldsetPanelAp":
                if (controlAp instanceof FieldsetPanelAp) {
                    FieldsetPanelAp fs = (FieldsetPanelAp) controlAp;
                    if (value.containsKey("direction")) fs.setDirection(String.valueOf(value.get("direction")));
                    if (value.containsKey("wrap")) fs.setWrap(MetaOpsUtils.parseBoolean(value.get("wrap"), true));
                    if (value.containsKey("lazyLoad")) fs.setLazyLoad(MetaOpsUtils.parseBoolean(value.get("lazyLoad"), true));
                    if (value.containsKey("maximize")) fs.setMaximize(MetaOpsUtils.parseBoolean(value.get("maximize"), false));
                    if (value.containsKey("hideTitle")) fs.setHideTitle(MetaOpsUtils.parseBoolean(value.get("hideTitle"), false));
                }
                break;
            case "AdvConChildPanelAp":
                if (controlAp instanceof AdvConChildPanelAp) {
                    AdvConChildPanelAp acp = (AdvConChildPanelAp) controlAp;
                    if (value.containsKey("direction")) acp.setDirection(String.valueOf(value.get("direction")));
                    // Boolean.parseBoolean is used here: only the text "true", ignoring case,
                    // gives true, so an unparsable wrap becomes false. FlexPanelAp and
                    // FieldsetPanelAp fall back to true instead.
                    if (value.containsKey("wrap")) acp.setWrap(Boolean.parseBoolean(String.valueOf(value.get("wrap"))));
                }
                break;
            case "FilterContainerAp":
                if (controlAp instanceof FilterContainerAp) {
                    FilterContainerAp fc = (FilterContainerAp) controlAp;
                    if (value.containsKey("defCollapse")) fc.setDefCollapse(MetaOpsUtils.parseBoolean(value.get("defCollapse"), true));
                    if (value.containsKey("quickSearchAll")) fc.setQuickSearchAll(MetaOpsUtils.parseBoolean(value.get("quickSearchAll"), true));
                    if (value.containsKey("entityId")) fc.setEntityId(String.valueOf(value.get("entityId")));
                }
                break;
            case "EntryAp":
                if (controlAp instanceof EntryAp) {
                    EntryAp entry = (EntryAp) controlAp;
                    if (value.containsKey("entryId")) entry.setEntryId(String.valueOf(value.get("entryId")));
                    // Same strict parse as AdvConChildPanelAp: any text other than "true" turns
                    // showSeq off.
                    if (value.containsKey("showSeq")) entry.setShowSeq(Boolean.parseBoolean(String.valueOf(value.get("showSeq"))));
                }
                break;
            case "FilterGridAp":
                if (controlAp instanceof FilterGridAp) {
                    FilterGridAp fg = (FilterGridAp) controlAp;
                    if (value.containsKey("valueMode")) fg.setValueMode(MetaOpsUtils.parseInt(value.get("valueMode"), 0));
                }
                break;
            case "MobTableAp":
                if (controlAp instanceof MobTableAp) {
                    MobTableAp mt = (MobTableAp) controlAp;
                    if (value.containsKey("mobTableType")) mt.setMobTableType(String.valueOf(value.get("mobTableType")));
                    if (value.containsKey("showSeq")) mt.setShowSeq(MetaOpsUtils.parseBoolean(value.get("showSeq"), false));
                    if (value.containsKey("multi")) mt.setMulti(MetaOpsUtils.parseBoolean(value.get("multi"), false));
                    if (value.containsKey("showSelCheckbox")) mt.setShowSelChexkbox(MetaOpsUtils.parseBoolean(value.get("showSelCheckbox"), false));
                    if (value.containsKey("landscapeDisplay")) mt.setLandscapeDisplay(MetaOpsUtils.parseBoolean(value.get("landscapeDisplay"), false));
                    if (value.containsKey("verticalRoll")) mt.setVerticalRoll(MetaOpsUtils.parseBoolean(value.get("verticalRoll"), false));
                    if (value.containsKey("autoRowHeight")) mt.setAutoRowHeight(MetaOpsUtils.parseBoolean(value.get("autoRowHeight"), false));
                    if (value.containsKey("maxRowHeight")) mt.setMaxRowHeight(String.valueOf(value.get("maxRowHeight")));
                    if (value.containsKey("selectType")) mt.setSelectType(String.valueOf(value.get("selectType")));
                }
                break;
            case "CardEntryAp":
                if (controlAp instanceof CardEntryAp) {
                    CardEntryAp ce = (CardEntryAp) controlAp;
                    if (value.containsKey("showHeaderLine")) ce.setShowHeaderLine(MetaOpsUtils.parseBoolean(value.get("showHeaderLine"), false));
                    if (value.containsKey("totalLineNumber")) ce.setTotalLineNumber(MetaOpsUtils.parseBoolean(value.get("totalLineNumber"), false));
                }
                break;
            case "SubCardEntryAp":
                if (controlAp instanceof SubCardEntryAp) {
                    SubCardEntryAp sce = (SubCardEntryAp) controlAp;
                    if (value.containsKey("showHeaderLine")) sce.setShowHeaderLine(MetaOpsUtils.parseBoolean(value.get("showHeaderLine"), false));
                    if (value.containsKey("totalLineNumber")) sce.setTotalLineNumber(MetaOpsUtils.parseBoolean(value.get("totalLineNumber"), false));
                }
                break;
            // 以下类型暂无专属属性，仅支持公共属性（name/visible/lock/width/height/grow/shrink）
            case "IFrameAp":
            case "EmbedFormAp":
            case "ButtonAp": // 已由公共 ButtonAp 属性处理
            case "AdvConBarItemAp":
            case "AdvConAp":
            case "AdvConSummaryPanelAp":
            case "ContainerAp":
            case "AdvFilterGridAp":
            case "ListboxAp":
            case "VideoAp":
            case "AudioAp":
            case "MapControlAp":
            case "MarkdownAp":
            case "CustomControlAp":
            case "GridContainerAp":
            case "CardListColumnAp":
            case "MobileBillFormAp":
            case "MobileFormAp":
            case "MobileUserGuideFormAp":
            case "MobileListFormAp":
            case "MobileListAp":
            case "MobileTreeListAp":
            case "MobF7SelectedListAp":
            case "OrgListAp":
            case "AmountMobTableColumnAp":
            case "AttachmentMobTableColumnAp":
            case "DateMobTableColumnAp":
            case "DecimalMobTableColumnAp":
            case "IntegerMobTableColumnAp":
            case "PictureMobTableColumnAp":
            case "TextMobTableColumnAp":
            case "TimeMobTableColumnAp":
            case "MobAdvFilterPanelAp":
            case "MobFilterPanelAp":
            case "MobFilterSortAp":
            case "MobSortPanelAp":
            case "MobSortColumnAp":
            case "MobCommonFilterColumnAp":
            case "MobCommonBaseDataFilterColumnAp":
            case "MobCommonCheckBoxFilterColumnAp":
            case "MobCommonDateFilterColumnAp":
            case "CardEntryFieldAp":
            case "CardEntryFixRowAp":
            case "CardEntryRowAp":
            case "CardEntryViewAp":
                break;
            default:
                break;
        }
    }

    // ==================== modifyFormButtonProperty / modifyFormControlProperty ====================

    /**
     * 按 path 更新表单按钮属性，支持普通属性和类型化属性。
     *
     * <p>适用于 formMeta 的 items 中的 ButtonAp 及其子类（LabelAp / FloatButtonAp /
     * FloatMenuItemAp / BarItemAp）。通过 {@code instanceof} 判断具体子类型后，
     * 用 path switch 设置对应属性。</p>
     *
     * @param formMeta  表单元数据
     * @param buttonKey 目标按钮的 key
     * @param path      要修改的属性路径（如 "commitValidate"、"floatPos"）
     * @param newValue  新值
     */
    public void applyFormButtonPropertyChange(FormMetadata formMeta, String buttonKey,
                                              String path, Object newValue) {
        // A null newValue is skipped rather than clearing the property, so this method cannot
        // reset a value to null.
        if (path == null || newValue == null) {
            log.warning("[FormControlHandler] applyFormButtonPropertyChange: path 或 newValue 为 null，跳过");
            return;
        }

        // 1. 在 items 中按 key 查找按钮
        ButtonAp targetButton = null;
        List items = formMeta.getItems();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof ButtonAp) {
                    ButtonAp btn = (ButtonAp) item;
                    // buttonKey must not be null, since equals is called on it. With duplicate
                    // keys, the first ButtonAp in items order is the one changed.
                    if (buttonKey.equals(btn.getKey())) {
                        targetButton = btn;
                        break;
                    }
                }
            }
        }
        if (targetButton == null) {
            log.warning("[FormControlHandler] applyFormButtonPropertyChange: 未找到按钮 key=" + buttonKey);
            return;
        }

        // Text form used by the string and boolean setters; Boolean.TRUE becomes "true".
        String strVal = String.valueOf(newValue);

        // 2. 所有 ButtonAp（含 LabelAp / FloatButtonAp / FloatMenuItemAp）都继承的通用属性
        boolean handled = true;
        // Common keys are tried first, so a path such as "visible" on a FloatButtonAp is always
        // handled here and never reaches a subtype block.
        switch (path) {
            case "name":            targetButton.setName(toLocaleString(newValue)); break;
            case "operationKey":    targetButton.setOperationKey(strVal); break;
            case "visible":         targetButton.setVisible(strVal); break;
            case "buttonStyle":     targetButton.setButtonStyle(MetaOpsUtils.parseInt(newValue, 0)); break;
            case "imageKey":        targetButton.setImageKey(strVal); break;
            case "commitValidate":  targetButton.setCommitValidate(MetaOpsUtils.parseBoolean(newValue, false)); break;
            // The index is written directly, without renumbering siblings, so two buttons can end
            // up with the same index.
            case "index":           targetButton.setIndex(MetaOpsUtils.parseInt(newValue, 0)); break;
            case "fontClass":       targetButton.setfontClass(strVal); break;
            case "invisible":
            // "invisible" and "hidden" are aliases. Boolean.parseBoolean means "yes" or "1" set
            // false.
            case "hidden":          targetButton.setInvisible(Boolean.parseBoolean(strVal)); break;
            case "lock":            targetButton.setLock(strVal); break;
            default:                handled = false; break;
        }
        // Each handled path returns at once, so at most one setter runs per call.
        if (handled) { logButtonModify(buttonKey, path, strVal); return; }

        // 3. LabelAp 专属属性
        if (targetButton instanceof LabelAp) {
            LabelAp label = (LabelAp) targetButton;
            handled = true;
            switch (path) {
                case "clickable":     label.setClickable(MetaOpsUtils.parseBoolean(newValue, false)); break;
                case "autoTextWrap":  label.setAutoTextWrap(MetaOpsUtils.parseBoolean(newValue, false)); break;
                case "labelStyle":    label.setLabelStyle(strVal); break;
                default:              handled = false; break;
            }
            if (handled) { logButtonModify(buttonKey, path, strVal); return; }
        }

        // 4. FloatButtonAp 专属属性
        if (targetButton instanceof FloatButtonAp) {
            FloatButtonAp fab = (FloatButtonAp) targetButton;
            handled = true;
            switch (path) {
                case "floatPos":  fab.setFloatPos(MetaOpsUtils.parseInt(newValue, 7)); break;
                // A present but unparsable pinned falls back to true here, whereas the add path
                // falls back to false.
                case "pinned":    fab.setPinned(MetaOpsUtils.parseBoolean(newValue, true)); break;
                case "offsetV":   fab.setOffsetV(strVal); break;
                case "offsetH":   fab.setOffsetH(strVal); break;
                default:          handled = false; break;
            }
            if (handled) { logButtonModify(buttonKey, path, strVal); return; }
        }

        // 5. FloatMenuItemAp 专属属性
        if (targetButton instanceof FloatMenuItemAp) {
            // imageHoverKey is the only key specific to menu items; any other path falls through
            // to the BarItemAp check and then to the unsupported warning.
            if ("imageHoverKey".equals(path)) {
                ((FloatMenuItemAp) targetButton).setImageHoverKey(strVal);
                logButtonModify(buttonKey, path, strVal);
                return;
            }
        }

        // 6. BarItemAp 专属属性
        if (targetButton instanceof BarItemAp) {
            // If this block also leaves the path unhandled, control reaches the final warning and
            // the button is left unchanged.
            BarItemAp barItem = (BarItemAp) targetButton;
            handled = true;
            switch (path) {
                case "operationStyle":  barItem.setOperationStyle(MetaOpsUtils.parseInt(newValue, 0)); break;
                case "moreButtonModel": barItem.setMoreButtonModel(strVal); break;
                default:                handled = false; break;
            }
            if (handled) { logButtonModify(buttonKey, path, strVal); return; }
        }

        // 7. Tab / TabPage 属性不在此处处理（由 applyFormTabPropertyChange 处理）
        log.warning("[FormControlHandler] 不支持的按钮属性 path: " + path + "，按钮 key=" + buttonKey);
    }

    /**
     * One info line per successful change, showing the text form of the new value.
     */
    private void logButtonModify(String buttonKey, String path, String strVal) {
        log.info("[FormControlHandler] 按钮属性已修改: key=" + buttonKey + ", path=" + path + ", value=" + strVal);
    }

    // ================================================================
    // applyFormControlPropertyChange — 修改表单控件属性
    // ================================================================

    /**
     * 修改表单控件属性（direction/wrap/lazyLoad/maximize/hideTitle/name/visible 等）。
     * 通过 formMeta.getItemByKey 按 key 查找控件。
     *
     * @param formMeta   表单元数据
     * @param controlKey 目标控件 key
     * @param path       属性路径（null 且 value 为 Map 时，逐项应用 Map 中的属性）
     * @param newValue   新值
     */
    public void applyFormControlPropertyChange(FormMetadata formMeta, String controlKey,
                                               String path, Object newValue) {
        // Called before getItemByKey so the key lookup works against the current items, including
        // controls appended earlier by applyAddControl.
        formMeta.createIndex(true);
        ControlAp<?> ap = formMeta.getItemByKey(controlKey);
        if (ap == null) {
            log.warning("[FormControlHandler] applyFormControlPropertyChange: control not found: " + controlKey);
            return;
        }

        // A null path with a Map value is spread into one call per entry. For example, {direction:
        // "row", wrap: true} becomes two recursive calls. Each call rebuilds the index and looks
        // the control up again.
        if (path == null && newValue instanceof Map) {
            // Map 平铺：遍历所有子字段，逐个调用单字段逻辑
            Map<String, Object> props = (Map<String, Object>) newValue;
            for (Map.Entry<String, Object> entry : props.entrySet()) {
                applyFormControlPropertyChange(formMeta, controlKey, entry.getKey(), entry.getValue());
            }
            return;
        }
        if (path == null) {
            log.warning("[FormControlHandler] applyFormControlPropertyChange: path 为 null 且 value 非 Map，无法更新控件 '" + controlKey + "'");
            return;
        }

        // Text form shared by the string setters and by the Boolean.parseBoolean calls below.
        String strVal = String.valueOf(newValue);
        switch (path) {
            // A locale map is accepted for name, the same as in applyAddControl.
            case "name":        ap.setName(toLocaleString(newValue)); break;
            case "visible":     ap.setVisible(strVal); break;
            case "lock":        ap.setLock(strVal); break;
            case "invisible":
            // Aliases of one flag; only the text "true", ignoring case, hides the control.
            case "hidden":      ap.setInvisible(Boolean.parseBoolean(strVal)); break;
            // 以下属性仅适用于 FlexPanelAp / FieldsetPanelAp
            case "direction":
                // On any control that is neither a FlexPanelAp nor a FieldsetPanelAp, these layout
                // paths do nothing and log nothing.
                if (ap instanceof FlexPanelAp) ((FlexPanelAp) ap).setDirection(strVal);
                else if (ap instanceof FieldsetPanelAp) ((FieldsetPanelAp) ap).setDirection(strVal);
                break;
            case "wrap":
                if (ap instanceof FlexPanelAp) ((FlexPanelAp) ap).setWrap(Boolean.parseBoolean(strVal));
                else if (ap instanceof FieldsetPanelAp) ((FieldsetPanelAp) ap).setWrap(Boolean.parseBoolean(strVal));
                break;
            case "lazyLoad":
                if (ap instanceof FlexPanelAp) ((FlexPanelAp) ap).setLazyLoad(Boolean.parseBoolean(strVal));
                else if (ap instanceof FieldsetPanelAp) ((FieldsetPanelAp) ap).setLazyLoad(Boolean.parseBoolean(strVal));
                break;
            case "maximize":
                if (ap instanceof FlexPanelAp) ((FlexPanelAp) ap).setMaximize(Boolean.parseBoolean(strVal));
                else if (ap instanceof FieldsetPanelAp) ((FieldsetPanelAp) ap).setMaximize(Boolean.parseBoolean(strVal));
                break;
            case "hideTitle":
                if (ap instanceof FlexPanelAp) ((FlexPanelAp) ap).setHideTitle(Boolean.parseBoolean(strVal));
                else if (ap instanceof FieldsetPanelAp) ((FieldsetPanelAp) ap).setHideTitle(Boolean.parseBoolean(strVal));
                break;
            // Unknown paths only warn; earlier entries of a spread Map have already been applied,
            // so a partial update stays in place.
            default:
                log.warning("[FormControlHandler] applyFormControlPropertyChange: unsupported path '" + path + "' for control '" + controlKey + "'");
                break;
        }
    }

    // ================================================================
    // applyFormTabPropertyChange — 修改 Tab/TabPage 表单控件属性
    // ================================================================

    /**
     * 修改 TabAp（标签页容器）或 TabPageAp（标签页子项）的表单控件属性。
     * 在 formMeta 的 items 中按 key 查找 TabAp 或 TabPageAp。
     *
     * @param formMeta   表单元数据
     * @param tabKey     目标 Tab/TabPage 的 key
     * @param path       属性路径（null 且 value 为 Map 时，逐项应用 Map 中的属性）
     * @param newValue   新值
     */
    public void applyFormTabPropertyChange(FormMetadata formMeta, String tabKey,
                                           String path, Object newValue) {
        // A null path with a Map value is spread into one call per entry before any lookup, so a
        // missing tab is reported once for each entry.
        formMeta.createIndex(true);
        if (path == null && newValue instanceof Map) {
            Map<String, Object> props = (Map<String, Object>) newValue;
            for (Map.Entry<String, Object> entry : props.entrySet()) {
                applyFormTabPropertyChange(formMeta, tabKey, entry.getKey(), entry.getValue());
            }
            return;
        }
        if (path == null) {
            log.warning("[FormControlHandler] applyFormTabPropertyChange: path 为 null 且 value 非 Map，无法更新 '" + tabKey + "'");
            return;
        }

        // 在 items 中查找 TabAp 或 TabPageAp
        List items = formMeta.getItems();
        // Linear scan of the flat list; for each item the TabAp check runs before the TabPageAp
        // check, and the first item whose key matches is the one changed.
        for (Object item : items) {
            if (item instanceof TabAp && tabKey.equals(((TabAp) item).getKey())) {
                TabAp tab = (TabAp) item;
                String strVal = String.valueOf(newValue);
                switch (path) {
                    case "name":               tab.setName(toLocaleString(newValue)); break;
                    case "hideNavigation":     tab.setHideNavigation(Boolean.parseBoolean(strVal)); break;
                    case "canSlide":           tab.setCanSlide(Boolean.parseBoolean(strVal)); break;
                    // tabStyle falls back to 0 on an unparsable value; the boolean tab flags use
                    // Boolean.parseBoolean, so anything but "true" gives false.
                    case "tabStyle":           tab.setTabStyle(MetaOpsUtils.parseInt(newValue, 0)); break;
                    case "canCloseAll":        tab.setCanCloseAll(Boolean.parseBoolean(strVal)); break;
                    case "defaultActivePage":  tab.setDefaultActivePage(strVal); break;
                    case "visible":            tab.setVisible(strVal); break;
                    case "lock":               tab.setLock(strVal); break;
                    case "invisible":
                    case "hidden":             tab.setInvisible(Boolean.parseBoolean(strVal)); break;
                    default:
                        log.warning("[FormControlHandler] applyFormTabPropertyChange: unsupported path '" + path + "' for Tab '" + tabKey + "'");
                        break;
                }
                // Logged for every matched Tab, even when the path was unsupported and only a
                // warning was written above.
                log.info("[FormControlHandler] applyFormTabPropertyChange: Tab key=" + tabKey + ", path=" + path);
                return;
            }
            // Tab pages accept a smaller set of paths than tabs: name, imageKey and the visibility
            // and lock flags.
            if (item instanceof TabPageAp && tabKey.equals(((TabPageAp) item).getKey())) {
                TabPageAp tabPage = (TabPageAp) item;
                String strVal = String.valueOf(newValue);
                switch (path) {
                    case "name":       tabPage.setName(toLocaleString(newValue)); break;
                    case "imageKey":   tabPage.setImageKey(strVal); break;
                    case "visible":    tabPage.setVisible(strVal); break;
                    case "lock":       tabPage.setLock(strVal); break;
                    case "invisible":
                    case "hidden":     tabPage.setInvisible(Boolean.parseBoolean(strVal)); break;
                    default:
                        log.warning("[FormControlHandler] applyFormTabPropertyChange: unsupported path '" + path + "' for TabPage '" + tabKey + "'");
                        break;
                }
                log.info("[FormControlHandler] applyFormTabPropertyChange: TabPage key=" + tabKey + ", path=" + path);
                return;
            }
        }
        log.warning("[FormControlHandler] applyFormTabPropertyChange: 未找到 Tab/TabPage key=" + tabKey);
    }

    // ==================== removeButton / removeContainer / removeTab ====================

    /**
     * 从 formMeta 的 items 中按 key 移除按钮。
     */
    public void applyRemoveButton(MetaOp op, FormMetadata formMeta) {
        // buttonKey must not be null, since equals is called on it inside the predicate.
        String buttonKey = op.getTarget().getValue();
        List items = formMeta.getItems();
        if (items == null) {
            log.warning("[FormControlHandler] applyRemoveButton: formMeta.getItems() 为 null");
            return;
        }
        // removeIf drops every ButtonAp with the key, so duplicates are all removed, unlike
        // container removal, which stops at the first match.
        boolean removed = items.removeIf(item -> {
            if (item instanceof ButtonAp) {
                return buttonKey.equals(((ButtonAp) item).getKey());
            }
            return false;
        });

        if (removed) {
            log.info("[FormControlHandler] applyRemoveButton 成功: key=" + buttonKey);
        } else {
            log.warning("[FormControlHandler] applyRemoveButton: 未找到按钮 key=" + buttonKey);
        }
    }

    /**
     * 移除容器及其子控件。
     */
    public void applyRemoveContainer(MetaOp op, FormMetadata formMeta) {
        // The key can match any ControlAp, not only containers; the first match in items order is
        // removed together with its descendants.
        String containerKey = op.getTarget().getValue();
        formMeta.createIndex(true);
        // 一次遍历同时定位 + 移除
        String containerId = null;
        List items = formMeta.getItems();
        // An explicit iterator allows removal during the scan without
        // ConcurrentModificationException. Breaking at once keeps later duplicates in place.
        for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
            Object item = it.next();
            if (!(item instanceof ControlAp)) continue;
            String itemKey = ((ControlAp<?>) item).getKey();
            if (containerKey.equals(itemKey)) {
                containerId = ((ControlAp<?>) item).getId();
                it.remove();
                break;
            }
        }
        // Without an id there is no parent to clear children from, so the method stops after a
        // warning.
        if (containerId == null) {
            log.warning("[FormControlHandler] applyRemoveContainer: container not found: " + containerKey);
            return;
        }
        // 递归移除子控件
        removeFormChildrenByParentId(formMeta, containerId);
        log.info("[FormControlHandler] applyRemoveContainer: removed container key=" + containerKey + " and its children");
    }

    /**
     * 移除标签页（Tab / TabPage）及其子控件。
     */
    public void applyRemoveTab(MetaOp op, FormMetadata formMeta) {
        String tabKey = op.getTarget().getValue();
        formMeta.createIndex(true);
        // 一次遍历同时定位 + 移除（Tab 和 TabPage 都是 ContainerAp，共用判定分支）
        String tabId = null;
        List items = formMeta.getItems();
        for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
            Object item = it.next();
            // Only TabAp and TabPageAp entries are considered, so a different control that shares
            // the key is skipped.
            if (!(item instanceof TabAp) && !(item instanceof TabPageAp)) continue;
            // Both tab types are handled through ContainerAp, since only the key and id are needed
            // here.
            ContainerAp<?> cap = (ContainerAp<?>) item;
            if (tabKey.equals(cap.getKey())) {
                tabId = cap.getId();
                it.remove();
                break;
            }
        }
        if (tabId == null) {
            log.warning("[FormControlHandler] applyRemoveTab: Tab/TabPage not found: " + tabKey);
            return;
        }
        // 递归移除子控件
        removeFormChildrenByParentId(formMeta, tabId);
        log.info("[FormControlHandler] applyRemoveTab: removed Tab/TabPage key=" + tabKey + " and its children");
    }

    // ==================== removeFormChildrenByParentId ====================

    /**
     * 递归移除 formMeta 的 items 中指定 parentId 下的所有子控件。
     *
     * @param formMeta 表单元数据
     * @param targetId 需要移除子控件的父节点 ID
     */
    private void removeFormChildrenByParentId(FormMetadata formMeta, String targetId) {
        // Child ids are collected first and recursion runs only after the scan ends. Recursing
        // inside the loop would open a second iterator over the same list while this one removes
        // items, which throws ConcurrentModificationException.
        List<String> childIds = new ArrayList<>();
        List items = formMeta.getItems();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof ControlAp) {
                ControlAp<?> cap = (ControlAp<?>) item;
                // Comparison is made on targetId, so items with a null parentId never match. Each
                // removed item leaves the list, so no item is visited twice, and the recursion
                // ends even if parentId links form a loop.
                if (targetId.equals(cap.getParentId())) {
                    childIds.add(cap.getId());
                    it.remove();
                }
            }
        }
        // Example: container C holds panel P, which holds field F. The first pass removes P and
        // records its id; the recursive call for P removes F; the call for F finds nothing.
        for (String childId : childIds) {
            removeFormChildrenByParentId(formMeta, childId);
        }
    }

    // ==================== moveContainer ====================

    /**
     * moveContainer — 把容器从当前父节点移动到新的父节点。
     * <p>
     * MetaOp 结构：
     * <ul>
     *   <li>{@code target.value} — 要搬移的容器 key</li>
     *   <li>{@code extra.destination} — 目标父容器的 key（必填）</li>
     *   <li>{@code extra.index} — 在目标父容器中的位置（可选）</li>
     * </ul>
     */
    public void applyMoveContainer(MetaOp op, FormMetadata formMeta) {
        String sourceKey = op.getTarget().getValue();
        Map<String, Object> extra = op.getExtra();
        // Cast to String; a non-String destination throws ClassCastException. A missing or empty
        // key throws a non-localized RuntimeException before anything changes.
        String destKey = extra != null ? (String) extra.get("destination") : null;
        if (destKey == null || destKey.isEmpty()) {
            throw new RuntimeException("[FormControlHandler] applyMoveContainer: extra.destination is required");
        }

        // Rebuilt before getItemByKey so the source lookup sees controls added earlier in the same
        // run.
        formMeta.createIndex(true);

        // 按 key 找到源容器
        ControlAp<?> sourceAp = formMeta.getItemByKey(sourceKey);
        // The source can be any control with the key, not only a container; a missing source
        // aborts the move before anything changes.
        if (sourceAp == null) {
            throw new RuntimeException("[FormControlHandler] applyMoveContainer: source not found: " + sourceKey);
        }

        // 解析目标父容器的 id
        String newParentId = MetaOpsUtils.resolveFormParentId(formMeta, destKey);

        // 找到旧父容器（按源控件的 parentId 反查），从它的 items 中移除
        String oldParentId = sourceAp.getParentId();
        // The source stays in the flat formMeta items list. It is removed only from the old
        // parent's own child list, and the remaining siblings are renumbered so no gap is left.
        if (oldParentId != null) {
            ContainerAp<?> oldParent = MetaOpsUtils.findContainerByPanelId(formMeta, oldParentId);
            // If no container with the old parent id is found, that step is skipped and the
            // control is moved by its parentId alone.
            if (oldParent != null) {
                oldParent.getItems().remove(sourceAp);
                MetaOpsUtils.renumberContainerItems(oldParent.getItems());
            }
        }

        // 更新 parentId
        sourceAp.setParentId(newParentId);

        // 插入到新父容器中
        int specifiedIndex = -1;
        // A missing or unparsable extra.index gives -1. If the destination is the current parent,
        // the control is taken out and reinserted, which reorders it within the same container.
        if (extra != null && extra.containsKey("index")) {
            specifiedIndex = MetaOpsUtils.parseInt(extra.get("index"), -1);
        }
        // Insertion happens after parentId is updated, so the helper sees the control already
        // assigned to its new parent.
        MetaOpsUtils.insertIntoParentAtIndex(formMeta, newParentId, sourceAp, specifiedIndex);

        // Both parent ids are logged, and the old one may be null when the source had no parent.
        log.info("[FormControlHandler] moveContainer: key=" + sourceKey + ", from=" + oldParentId + ", to=" + newParentId);
    }
}
