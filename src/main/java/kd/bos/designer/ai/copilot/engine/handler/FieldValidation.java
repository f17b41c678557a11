/*
 * Decides whether a field or an entry entity may be added to a form before either metadata model
 * is touched. A field is judged on its type (FlexField, or a type FieldCreatorRegistry knows: it
 * builds that very class or a deliberate stand-in for it, and not its text-field fallback for
 * unknown names), on its key (unique among the entity items and the form controls) and on its
 * column (unique within the table of its parent entity). A null key or column means the caller
 * does not know it yet, and that check is skipped. An entry is judged on its kind, its key and its
 * parent. An unknown parent entity key is left to the handler, which reports it with the list of
 * available entities.
 */
package kd.bos.designer.ai.copilot.engine.handler;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.ai.copilot.engine.handler.ControlValidation.ValidationResult;
import kd.bos.designer.ai.service.FieldCreatorRegistry;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

/**
 * 字段/分录添加校验：字段类型、标识唯一、列名不冲突；分录类型、标识唯一、父实体合法。
 */
public final class FieldValidation {

    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /** Built by FieldOperationHandler itself rather than by FieldCreatorRegistry. */
    private static final String FLEX_FIELD = "FlexField";

    private FieldValidation() {
    }

    /**
     * 校验能否添加字段。
     * <ul>
     *   <li>fieldType 为空 → 拒绝</li>
     *   <li>fieldType 既不是 FlexField，FieldCreatorRegistry 也不认识（只能退回文本字段）→ 拒绝</li>
     *   <li>fieldKey 非 null：为空白、与已有实体元素 key 重复、或与表单已有控件 key 重复（忽略大小写）→ 拒绝</li>
     *   <li>columnName 非 null：与父实体（parentEntityKey 指定，缺省为主实体）已有字段列名或分录内置列重复（忽略大小写）→ 拒绝</li>
     * </ul>
     * fieldKey / columnName 为 null 时跳过对应检查；parentEntityKey 找不到实体时不拒绝（由调用方报错）。
     */
    public static ValidationResult canAddField(EntityMetadata entityMeta, FormMetadata formMeta, String fieldKey,
                                               String fieldType, String columnName, String parentEntityKey) {
        if (fieldType == null || fieldType.trim().isEmpty()) {
            return ValidationResult.deny(ResManager.loadKDString(
                    "字段类型为空", "FieldValidation_1", BOS_DESIGNER_AI));
        }
        if (!isCreatableFieldType(fieldType)) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "不支持的字段类型: %1$s", "FieldValidation_2", BOS_DESIGNER_AI), fieldType));
        }
        if (fieldKey != null) {
            ValidationResult keyResult = checkNewKey(entityMeta, formMeta, fieldKey);
            if (!keyResult.isAllowed()) {
                return keyResult;
            }
        }
        if (columnName != null) {
            String column = columnName.trim();
            if (column.isEmpty()) {
                return ValidationResult.deny(ResManager.loadKDString(
                        "字段列名为空", "FieldValidation_3", BOS_DESIGNER_AI));
            }
            Entity<?, ?> parent = findEntity(entityMeta, parentEntityKey);
            if (parent != null) {
                String owner = findColumnOwner(entityMeta, parent, column);
                if (owner != null) {
                    return ValidationResult.deny(String.format(ResManager.loadKDString(
                            "列名 %1$s 已被实体 %2$s 中的 %3$s 使用", "FieldValidation_4", BOS_DESIGNER_AI),
                            column, parent.getKey(), owner));
                }
            }
        }
        return ValidationResult.allow();
    }

    /**
     * 校验能否添加分录实体。
     * <ul>
     *   <li>entryType 须为 EntryEntity / SubEntryEntity / TreeEntryEntity / TreeSubEntryEntity（忽略大小写）</li>
     *   <li>entryKey 非 null：不能为空白，不能与已有实体元素或表单控件 key 重复（忽略大小写）</li>
     *   <li>分录（EntryEntity / TreeEntryEntity）：须存在主实体；给出 parentEntityKey 时须指向主实体</li>
     *   <li>子分录（SubEntryEntity / TreeSubEntryEntity）：parentEntityKey 必填，且须指向分录（不能是子分录）</li>
     * </ul>
     */
    public static ValidationResult canAddEntry(EntityMetadata entityMeta, FormMetadata formMeta, String entryKey,
                                               String entryType, String parentEntityKey) {
        String type = entryType != null ? entryType.trim() : "";
        boolean subEntry = "SubEntryEntity".equalsIgnoreCase(type) || "TreeSubEntryEntity".equalsIgnoreCase(type);
        boolean entry = "EntryEntity".equalsIgnoreCase(type) || "TreeEntryEntity".equalsIgnoreCase(type);
        if (!entry && !subEntry) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "不支持的分录类型: %1$s（可选 EntryEntity、SubEntryEntity、TreeEntryEntity、TreeSubEntryEntity）",
                    "FieldValidation_5", BOS_DESIGNER_AI), entryType));
        }
        if (entryKey != null) {
            ValidationResult keyResult = checkNewKey(entityMeta, formMeta, entryKey);
            if (!keyResult.isAllowed()) {
                return keyResult;
            }
        }
        boolean parentGiven = parentEntityKey != null && !parentEntityKey.trim().isEmpty();
        Entity<?, ?> parent = parentGiven ? findEntity(entityMeta, parentEntityKey) : null;
        if (parentGiven && parent == null) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "父实体不存在: %1$s", "FieldValidation_6", BOS_DESIGNER_AI), parentEntityKey));
        }
        if (subEntry) {
            if (!parentGiven) {
                return ValidationResult.deny(ResManager.loadKDString(
                        "子分录必须指定父分录", "FieldValidation_7", BOS_DESIGNER_AI));
            }
            // Only one level of nesting: the parent is an entry, not a sub-entry.
            if (!(parent instanceof EntryEntity) || parent instanceof SubEntryEntity) {
                return ValidationResult.deny(String.format(ResManager.loadKDString(
                        "子分录只能挂在分录下，%1$s（%2$s）不是分录", "FieldValidation_8", BOS_DESIGNER_AI),
                        parent.getKey(), parent.getClass().getSimpleName()));
            }
            return ValidationResult.allow();
        }
        if (findMainEntity(entityMeta) == null) {
            return ValidationResult.deny(ResManager.loadKDString(
                    "实体元数据中没有主实体，无法添加分录", "FieldValidation_9", BOS_DESIGNER_AI));
        }
        if (parent != null && !(parent instanceof MainEntity)) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "分录只能挂在主实体下，%1$s（%2$s）不是主实体", "FieldValidation_10", BOS_DESIGNER_AI),
                    parent.getKey(), parent.getClass().getSimpleName()));
        }
        return ValidationResult.allow();
    }

    /**
     * FlexField is built by the handler. Any other type is creatable when the registry builds the
     * class of that very name, or a deliberate stand-in for a reference type it has no class for
     * (for example base data for "CustomerField"). A name the registry does not know comes back as
     * its plain text-field fallback, and that counts as not creatable.
     */
    private static boolean isCreatableFieldType(String fieldType) {
        String type = fieldType.trim();
        if (FLEX_FIELD.equals(type)) {
            return true;
        }
        try {
            Field<?> bare = FieldCreatorRegistry.createBare(type);
            if (bare == null) {
                return false;
            }
            return bare.getClass().getSimpleName().equals(type) || bare.getClass() != TextField.class;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A new key must be non-blank and unused by every entity item and every form control. */
    private static ValidationResult checkNewKey(EntityMetadata entityMeta, FormMetadata formMeta, String key) {
        String trimmed = key.trim();
        if (trimmed.isEmpty()) {
            return ValidationResult.deny(ResManager.loadKDString(
                    "标识为空", "FieldValidation_11", BOS_DESIGNER_AI));
        }
        if (entityMeta != null && entityMeta.getItems() != null) {
            for (EntityItem<?> item : entityMeta.getItems()) {
                if (trimmed.equalsIgnoreCase(item.getKey())) {
                    return ValidationResult.deny(String.format(ResManager.loadKDString(
                            "标识已存在: %1$s（%2$s）", "FieldValidation_12", BOS_DESIGNER_AI),
                            item.getKey(), item.getClass().getSimpleName()));
                }
            }
        }
        if (formMeta != null && formMeta.getItems() != null) {
            for (ControlAp<?> item : formMeta.getItems()) {
                if (trimmed.equalsIgnoreCase(item.getKey())) {
                    return ValidationResult.deny(String.format(ResManager.loadKDString(
                            "表单中已存在同标识的控件: %1$s（%2$s）", "FieldValidation_13", BOS_DESIGNER_AI),
                            item.getKey(), item.getClass().getSimpleName()));
                }
            }
        }
        return ValidationResult.allow();
    }

    /**
     * What already uses the column in the parent entity's table: the key of a field of that entity,
     * or the entry's own primary-key / sequence column; null when the column is free.
     */
    private static String findColumnOwner(EntityMetadata entityMeta, Entity<?, ?> parent, String column) {
        for (EntityItem<?> item : entityMeta.getItems()) {
            if (item instanceof Field && parent.getId() != null && parent.getId().equals(item.getParentId())) {
                String existing = ((Field<?>) item).getFieldName();
                if (existing != null && column.equalsIgnoreCase(existing.trim())) {
                    return item.getKey();
                }
            }
        }
        if (parent instanceof EntryEntity) {
            EntryEntity entry = (EntryEntity) parent;
            if (column.equalsIgnoreCase(entry.getEntryPkFieldName())) {
                return "entryPkFieldName";
            }
            if (column.equalsIgnoreCase(entry.getSeqFieldName())) {
                return "seqFieldName";
            }
        }
        return null;
    }

    /**
     * The entity a parent key names: exact key first, then a match after stripping the developer
     * prefix from both keys (the handler's own rule). A blank key names the main entity.
     */
    private static Entity<?, ?> findEntity(EntityMetadata entityMeta, String entityKey) {
        if (entityMeta == null || entityMeta.getItems() == null) {
            return null;
        }
        if (entityKey == null || entityKey.trim().isEmpty()) {
            return findMainEntity(entityMeta);
        }
        String key = entityKey.trim();
        for (EntityItem<?> item : entityMeta.getItems()) {
            if (item instanceof Entity && key.equals(item.getKey())) {
                return (Entity<?, ?>) item;
            }
        }
        String suffix = MetaOpsUtils.stripIsvPrefix(key);
        for (EntityItem<?> item : entityMeta.getItems()) {
            if (item instanceof Entity && item.getKey() != null
                    && suffix.equals(MetaOpsUtils.stripIsvPrefix(item.getKey()))) {
                return (Entity<?, ?>) item;
            }
        }
        return null;
    }

    private static MainEntity findMainEntity(EntityMetadata entityMeta) {
        if (entityMeta == null || entityMeta.getItems() == null) {
            return null;
        }
        for (EntityItem<?> item : entityMeta.getItems()) {
            if (item instanceof MainEntity) {
                return (MainEntity) item;
            }
        }
        return null;
    }
}
