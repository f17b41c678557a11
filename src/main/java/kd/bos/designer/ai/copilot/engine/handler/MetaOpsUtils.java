/*
 * Engine-level helpers shared by the copilot handlers. They work on the two flat lists of the
 * metadata model, where every control or entity item names its parent through parentId, and on the
 * per-parent child lists (ContainerAp.getItems(), Entity.getItems()) that are kept in step with
 * them. The helpers find parents by key or id (form root, containers, toolbars, buttons, header
 * panel, parent entity), place a control at an index among its siblings and renumber sibling
 * lists, and parse loosely typed values from AI-generated maps without throwing. None of them
 * saves anything; lookups return null when nothing matches.
 */
package kd.bos.designer.ai.copilot.engine.handler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.container.AdvConToolbarAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ToolbarAp;

/**
 * 引擎层通用工具：父节点查找、按位置插入、重新编号与宽松解析。
 */
public final class MetaOpsUtils {

    private static final Logger log = Logger.getLogger(MetaOpsUtils.class.getName());

    private MetaOpsUtils() {
    }

    // ==================== 宽松解析 ====================

    /**
     * 宽松解析整数：null、无法解析、带小数部分或超出 int 范围时返回 fallback，从不抛异常。
     * 接受 Number、"12"、" 12 "、"12.0" 等。
     */
    public static int parseInt(Object value, int fallback) {
        Integer parsed = toInteger(value);
        return parsed != null ? parsed : fallback;
    }

    /**
     * 宽松解析布尔：Boolean 原样；"true"/"false"/"1"/"0"（忽略大小写与首尾空白）；
     * Number 非 0 为 true；其他（含 null）返回 fallback。
     */
    public static boolean parseBoolean(Object value, boolean fallback) {
        if (value == null) {
            return fallback;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            BigDecimal number = toBigDecimal(value);
            return number != null ? number.signum() != 0 : fallback;
        }
        String text = String.valueOf(value).trim();
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return false;
        }
        return fallback;
    }

    /**
     * 读取 map 中的字符串：map 为 null、key 不存在或值为 null 时返回 null；否则返回 String.valueOf(值)，
     * 空串原样返回（不 trim）。
     */
    public static String optStr(Map<String, Object> map, String key) {
        if (map == null) {
            return null;
        }
        Object value = map.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * 从字段定义读取弹性域类型 flexType（兼容 flexTypeId），宽松解析；缺省或无法解析时返回 null。
     */
    public static Integer parseFlexTypeFromDef(Map<String, Object> fieldDef) {
        if (fieldDef == null) {
            return null;
        }
        Integer flexType = toInteger(fieldDef.get("flexType"));
        if (flexType == null) {
            flexType = toInteger(fieldDef.get("flexTypeId"));
        }
        return flexType;
    }

    /**
     * 读取 extra.afterField（新字段插在该 key 之后）；extra 为 null、缺省或空白时返回 null（表示追加到末尾），
     * 否则返回 trim 后的 key。
     */
    public static String resolveAfterKey(Map<String, Object> extra) {
        String afterKey = optStr(extra, "afterField");
        if (afterKey == null) {
            return null;
        }
        afterKey = afterKey.trim();
        return afterKey.isEmpty() ? null : afterKey;
    }

    /**
     * 去掉开发商（ISV）前缀：去掉第一个 '_' 及之前的部分，如 "kdec_amount" → "amount"。
     * 没有 '_'，或 '_' 位于开头/结尾时原样返回；null 返回 null。
     */
    public static String stripIsvPrefix(String key) {
        if (key == null) {
            return null;
        }
        int underscore = key.indexOf('_');
        if (underscore <= 0 || underscore == key.length() - 1) {
            return key;
        }
        return key.substring(underscore + 1);
    }

    // ==================== 表单：父节点查找 ====================

    /**
     * 按 key 解析表单父容器 id。
     * <ul>
     *   <li>parentKey 为 null 或空白 → 根节点 FormAp 的 id</li>
     *   <li>优先匹配同 key 的容器，其次同 key 的任意控件，再次把 parentKey 当作控件 id 匹配</li>
     *   <li>都找不到 → 记录 warning 并返回根节点 id</li>
     * </ul>
     */
    public static String resolveFormParentId(FormMetadata formMeta, String parentKey) {
        String rootId = findRootId(formMeta);
        if (parentKey == null || parentKey.trim().isEmpty()) {
            return rootId;
        }
        ControlAp<?> parent = findParentControl(formMeta, parentKey.trim());
        if (parent != null) {
            return parent.getId();
        }
        log.warning("[MetaOpsUtils] resolveFormParentId: no control with key '" + parentKey
                + "', falling back to the form root id=" + rootId);
        return rootId;
    }

    /**
     * 按 key 查找容器（ContainerAp）id；找不到或 key 为 null 时返回 null。
     */
    public static String findContainerIdByKey(FormMetadata formMeta, String key) {
        if (formMeta == null || key == null) {
            return null;
        }
        for (ControlAp<?> item : formMeta.getItems()) {
            if (item instanceof ContainerAp && key.equals(item.getKey())) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * 按 key 与类型查找按钮类控件 id（如 FloatButtonAp.class）；找不到时返回 null。
     */
    public static String findButtonIdByKey(FormMetadata formMeta, String key, Class<?> type) {
        if (formMeta == null || key == null || type == null) {
            return null;
        }
        for (ControlAp<?> item : formMeta.getItems()) {
            if (type.isInstance(item) && key.equals(item.getKey())) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * 查找工具栏 id。
     * <ul>
     *   <li>toolbarKey 非空 → 同 key 的 ToolbarAp（含 AdvConToolbarAp），找不到返回 null</li>
     *   <li>toolbarKey 为空 → 主工具栏：第一个不是 AdvConToolbarAp 的 ToolbarAp</li>
     * </ul>
     */
    public static String findToolbarId(FormMetadata formMeta, String toolbarKey) {
        if (formMeta == null) {
            return null;
        }
        if (toolbarKey != null && !toolbarKey.trim().isEmpty()) {
            String key = toolbarKey.trim();
            for (ControlAp<?> item : formMeta.getItems()) {
                if (item instanceof ToolbarAp && key.equals(item.getKey())) {
                    return item.getId();
                }
            }
            return null;
        }
        // Same rule as the main-toolbar lookup of MetadataExecutionService: advanced-container
        // toolbars belong to entry grids, so the first other toolbar is the form's own.
        for (ControlAp<?> item : formMeta.getItems()) {
            if (item instanceof ToolbarAp && !(item instanceof AdvConToolbarAp)) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * 按 id 查找容器（含根节点 FormAp）；panelId 为 null 或找不到时返回 null。
     */
    public static ContainerAp<?> findContainerByPanelId(FormMetadata formMeta, String panelId) {
        if (formMeta == null || panelId == null) {
            return null;
        }
        for (ControlAp<?> item : formMeta.getItems()) {
            if (item instanceof ContainerAp && panelId.equals(item.getId())) {
                return (ContainerAp<?>) item;
            }
        }
        return null;
    }

    /**
     * 表头字段面板 id：第一个表头字段控件（FieldAp，非 EntryFieldAp/CardEntryFieldAp）的 parentId，
     * 且该 parentId 不是根节点 id；找不到时返回根节点 id；表单没有根节点时返回 null。
     */
    public static String findHeaderPanelId(FormMetadata formMeta) {
        if (formMeta == null) {
            return null;
        }
        String rootId = findRootId(formMeta);
        for (ControlAp<?> item : formMeta.getItems()) {
            // Entry columns and card entry fields sit in grids or card rows, never in the header
            // panel, so their parents are not taken.
            if (item instanceof FieldAp && !(item instanceof EntryFieldAp) && !(item instanceof CardEntryFieldAp)) {
                String parentId = item.getParentId();
                if (parentId != null && !parentId.equals(rootId)) {
                    return parentId;
                }
            }
        }
        return rootId;
    }

    /**
     * 列表元数据：根节点为 BillFormAp 时返回其 listMeta，否则返回 null。
     */
    public static FormMetadata getListMeta(FormMetadata formMeta) {
        if (formMeta == null) {
            return null;
        }
        FormAp rootAp = formMeta.getRootAp();
        if (rootAp instanceof BillFormAp) {
            return ((BillFormAp) rootAp).getListMeta();
        }
        return null;
    }

    /**
     * 控件 key：item 为 ControlAp 时返回其 key，否则返回 null。
     */
    public static String extractFieldApKey(Object item) {
        return item instanceof ControlAp ? ((ControlAp<?>) item).getKey() : null;
    }

    // ==================== 表单：位置与编号 ====================

    /**
     * 按钮 index：extra.index 可解析且 ≥ 0 时直接使用；否则取同一父节点下其他控件的最大 index + 1，
     * 没有其他控件时为 0。调用时新按钮已追加在 items 末尾，计算时排除该末尾元素。parentId 为 null 时为 0。
     */
    public static int resolveButtonIndex(FormMetadata formMeta, Map<String, Object> extra, String parentId) {
        if (extra != null && extra.containsKey("index")) {
            int specified = parseInt(extra.get("index"), -1);
            if (specified >= 0) {
                return specified;
            }
        }
        if (formMeta == null || parentId == null) {
            return 0;
        }
        List<ControlAp<?>> items = formMeta.getItems();
        int maxIndex = -1;
        // The last element is the button being added; it does not count as its own sibling.
        for (int i = 0; i < items.size() - 1; i++) {
            ControlAp<?> item = items.get(i);
            if (parentId.equals(item.getParentId())) {
                maxIndex = Math.max(maxIndex, item.getIndex());
            }
        }
        return maxIndex + 1;
    }

    /**
     * 把控件插入父容器的指定位置，并给同一父节点下的所有控件重新编号（从 0 开始）。
     * <ul>
     *   <li>index &lt; 0 或超出末尾 → 追加到末尾</li>
     *   <li>控件已在该父节点下（同容器内移动）→ 先取出再按新位置插入</li>
     *   <li>兄弟顺序按当前 index 排序（相同 index 按容器 items、再按表单 items 中的先后）</li>
     *   <li>父容器存在时同步重建其 items；父节点不是容器时只给兄弟重新编号</li>
     *   <li>不会把控件再加入 formMeta 的平铺 items；parentId 为 null 时只把 index 设为 0</li>
     * </ul>
     */
    public static void insertIntoParentAtIndex(FormMetadata formMeta, String parentId, ControlAp<?> control, int index) {
        if (control == null) {
            return;
        }
        if (formMeta == null || parentId == null) {
            control.setIndex(0);
            return;
        }
        ContainerAp<?> container = findContainerByPanelId(formMeta, parentId);

        // Siblings are the controls of the flat list under this parent. Those already in the
        // container's own list come first in that order, the others in flat-list order; a stable
        // sort by index then gives the current display order, whether or not the container's
        // list was in step with the flat list.
        List<ControlAp<?>> siblings = new ArrayList<>();
        Set<ControlAp<?>> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<ControlAp<?>> underParent = Collections.newSetFromMap(new IdentityHashMap<>());
        for (ControlAp<?> item : formMeta.getItems()) {
            if (item != control && parentId.equals(item.getParentId())) {
                underParent.add(item);
            }
        }
        if (container != null) {
            for (ControlAp<?> child : container.getItems()) {
                if (underParent.contains(child) && seen.add(child)) {
                    siblings.add(child);
                }
            }
        }
        for (ControlAp<?> item : formMeta.getItems()) {
            if (underParent.contains(item) && seen.add(item)) {
                siblings.add(item);
            }
        }
        siblings.sort(Comparator.comparingInt(ControlAp::getIndex));

        int position = index < 0 || index > siblings.size() ? siblings.size() : index;
        siblings.add(position, control);
        renumberContainerItems(siblings);

        if (container != null) {
            List<ControlAp<?>> children = container.getItems();
            children.clear();
            children.addAll(siblings);
        }
    }

    /**
     * 按列表顺序给控件重新编号：第 i 个 ControlAp 的 index 设为 i（从 0 开始）。
     */
    public static void renumberContainerItems(List<?> items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof ControlAp) {
                ((ControlAp<?>) item).setIndex(i);
            }
        }
    }

    // ==================== 实体 ====================

    /**
     * 按列表顺序给实体字段重新编号：第 i 个字段的 index 设为 i（从 0 开始）。
     */
    public static void renumberEntityItems(List<?> items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Field) {
                ((Field<?>) item).setIndex(i);
            }
        }
    }

    /**
     * id 为 parentId 的实体是否为分录（EntryEntity 及其子类：子分录、树形分录）。
     */
    public static boolean isEntryField(String parentId, EntityMetadata entityMeta) {
        return findParentEntity(parentId, entityMeta) instanceof EntryEntity;
    }

    /**
     * 按 id 查找实体（主实体、分录、子分录…）；找不到时返回 null。
     */
    public static Entity<?, ?> findParentEntity(String parentId, EntityMetadata entityMeta) {
        if (parentId == null || entityMeta == null || entityMeta.getItems() == null) {
            return null;
        }
        for (EntityItem<?> item : entityMeta.getItems()) {
            if (item instanceof Entity && parentId.equals(item.getId())) {
                return (Entity<?, ?>) item;
            }
        }
        return null;
    }

    /**
     * 按 id 查找字段；找不到时返回 null。
     */
    public static Field<?> findEntityFieldById(EntityMetadata entityMeta, String id) {
        if (id == null || entityMeta == null || entityMeta.getItems() == null) {
            return null;
        }
        for (EntityItem<?> item : entityMeta.getItems()) {
            if (item instanceof Field && id.equals(item.getId())) {
                return (Field<?>) item;
            }
        }
        return null;
    }

    /**
     * 解析弹性域字段引用的基础资料字段 id。
     * <ul>
     *   <li>fieldDef.refBaseFieldId 是某字段的 id → 直接返回</li>
     *   <li>否则把它（或 fieldDef.refBaseFieldKey）当作字段 key：优先同一实体（entityParentId）下的字段，
     *       其次第一个同 key 的字段</li>
     *   <li>都找不到返回 null（是否为 BasedataField 由调用方判断）</li>
     * </ul>
     */
    public static String resolveFlexRefBaseFieldId(Map<String, Object> fieldDef, EntityMetadata entityMeta,
                                                   String entityParentId) {
        if (fieldDef == null || entityMeta == null || entityMeta.getItems() == null) {
            return null;
        }
        String ref = trimToNull(optStr(fieldDef, "refBaseFieldId"));
        if (ref != null && findEntityFieldById(entityMeta, ref) != null) {
            return ref;
        }
        String key = trimToNull(optStr(fieldDef, "refBaseFieldKey"));
        if (key == null) {
            key = ref;
        }
        if (key == null) {
            return null;
        }
        Field<?> firstMatch = null;
        for (EntityItem<?> item : entityMeta.getItems()) {
            if (item instanceof Field && key.equals(item.getKey())) {
                if (entityParentId != null && entityParentId.equals(item.getParentId())) {
                    return item.getId();
                }
                if (firstMatch == null) {
                    firstMatch = (Field<?>) item;
                }
            }
        }
        return firstMatch != null ? firstMatch.getId() : null;
    }

    // ==================== 内部 ====================

    /**
     * The control a parent key names, by the rule resolveFormParentId and ControlValidation share:
     * a container with that key, else any control with that key, else a control whose id is the
     * given text. Null when nothing matches.
     */
    static ControlAp<?> findParentControl(FormMetadata formMeta, String parentKey) {
        if (formMeta == null || parentKey == null) {
            return null;
        }
        ControlAp<?> anyWithKey = null;
        for (ControlAp<?> item : formMeta.getItems()) {
            if (parentKey.equals(item.getKey())) {
                if (item instanceof ContainerAp) {
                    return item;
                }
                if (anyWithKey == null) {
                    anyWithKey = item;
                }
            }
        }
        if (anyWithKey != null) {
            return anyWithKey;
        }
        for (ControlAp<?> item : formMeta.getItems()) {
            if (parentKey.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    /** The id of the root FormAp, else of the first container; null when the form has neither. */
    private static String findRootId(FormMetadata formMeta) {
        if (formMeta == null) {
            return null;
        }
        FormAp rootAp = formMeta.getRootAp();
        if (rootAp != null) {
            return rootAp.getId();
        }
        for (ControlAp<?> item : formMeta.getItems()) {
            if (item instanceof ContainerAp) {
                return item.getId();
            }
        }
        return null;
    }

    /** An integral value within int range, or null (null input, non-numeric, fractional, too large). */
    private static Integer toInteger(Object value) {
        BigDecimal number = toBigDecimal(value);
        if (number == null) {
            return null;
        }
        try {
            return number.intValueExact();
        } catch (ArithmeticException e) {
            return null;
        }
    }

    /** A number or numeric text as BigDecimal; null for null, booleans, NaN, infinities and other text. */
    private static BigDecimal toBigDecimal(Object value) {
        if (value == null || value instanceof Boolean) {
            return null;
        }
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String trimToNull(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
