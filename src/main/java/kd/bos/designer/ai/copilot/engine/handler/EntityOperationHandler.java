/*
 * Builds the layout frame of an entry grid: an advanced container (AdvConAp) with its toolbar
 * (AdvConToolbarAp) and its child panel (AdvConChildPanelAp), appended to the form's flat item
 * list. The caller then places the EntryAp, or the card entry controls, under the returned child
 * panel. Without a custom toolbar the toolbar gets the two standard buttons "tb_new_{entryKey}"
 * and "tb_del_{entryKey}"; with one it stays empty for the caller to fill. Either way the root
 * entity gets the operations newentry_{entryKey} and deleteentry_{entryKey}, bound to the entry by
 * id and added only when their keys are missing. Keys of the new controls are made unique within
 * the form by a numeric suffix. Nothing is saved here: the metadata objects passed in are changed
 * in memory only.
 */
package kd.bos.designer.ai.copilot.engine.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.operation.EntryOpParameter;
import kd.bos.metadata.entity.operation.NewEntryParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.AdvConToolbarAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 实体操作处理器：为分录构建高级容器链（AdvConAp → AdvConToolbarAp + AdvConChildPanelAp），
 * 并注册分录的新增行 / 删除行操作。
 */
public class EntityOperationHandler {

    private static final Logger log = Logger.getLogger(EntityOperationHandler.class.getName());
    /**
     * Passed as the third argument to every ResManager.loadKDString call in this class, after each
     * message's resource key.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /** Key of the content panel that holds entry containers when the form has none yet. */
    private static final String CONTENT_PANEL_KEY = "contentpanel";

    public EntityOperationHandler(ObjectMapper objectMapper) {
    }

    /**
     * 分录高级容器链的创建结果。
     */
    public static class AdvConChainResult {

        /** 高级容器子面板（AdvConChildPanelAp）ID，分录控件挂在其下 */
        public String childPanelId;
    }

    /**
     * 为分录创建高级容器链，并在根实体上注册 newentry_{entryKey} / deleteentry_{entryKey} 操作。
     *
     * <pre>
     *   AdvConAp(name=entryName, parentId=parentContainerId 或默认容器)
     *     ├─ AdvConToolbarAp（无自定义工具栏时含"增行""删行"按钮）
     *     └─ AdvConChildPanelAp ← 返回其 ID，EntryAp / 卡片分录由调用方挂载
     * </pre>
     *
     * @param entryKey          分录 Key
     * @param entryName         分录显示名称，为空时用 entryKey
     * @param entryId           分录实体 ID（操作参数引用该 ID）
     * @param isTreeEntry       是否树形分录（按普通分录处理）
     * @param entityMeta        实体元数据（注册分录操作）；为 null 或无主实体时不注册操作
     * @param formMeta          表单元数据（追加容器链控件）
     * @param parentContainerId AdvConAp 的父容器 ID；为 null 时取已有分录容器的父容器，
     *                          其次 key 为 contentpanel 的容器，最后为根节点
     * @param hasCustomToolbar  是否由调用方提供工具栏按钮；为 true 时工具栏留空
     * @return 容器链结果（childPanelId）
     */
    public AdvConChainResult createAdvConChain(String entryKey, String entryName, String entryId,
                                               boolean isTreeEntry, EntityMetadata entityMeta,
                                               FormMetadata formMeta, String parentContainerId,
                                               boolean hasCustomToolbar) {
        if (formMeta == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("创建分录容器失败：表单元数据为空", "EntityOperationHandler_0", BOS_DESIGNER_AI));
        }
        if (entryKey == null || entryKey.trim().isEmpty() || entryId == null || entryId.trim().isEmpty()) {
            throw new IllegalArgumentException(ResManager.loadKDString("创建分录容器失败：分录 Key 与分录 ID 不能为空", "EntityOperationHandler_1", BOS_DESIGNER_AI));
        }
        String displayName = entryName != null && !entryName.trim().isEmpty() ? entryName : entryKey;
        String parentId = parentContainerId != null ? parentContainerId : resolveDefaultParentId(formMeta);
        List<ControlAp<?>> items = formMeta.getItems();
        Set<String> usedKeys = new HashSet<>();
        for (ControlAp<?> item : items) {
            if (item.getKey() != null) {
                usedKeys.add(item.getKey());
            }
        }

        // The container goes after the siblings already under the same parent.
        AdvConAp advConAp = new AdvConAp();
        advConAp.setId(Uuid8.generateShortUuid());
        advConAp.setKey(uniqueKey("advconap", usedKeys));
        advConAp.setName(new LocaleString(displayName));
        advConAp.setParentId(parentId);
        advConAp.setIndex(countChildren(items, parentId));
        items.add(advConAp);

        AdvConToolbarAp toolbarAp = new AdvConToolbarAp();
        toolbarAp.setId(Uuid8.generateShortUuid());
        toolbarAp.setKey(uniqueKey("advcontoolbarap", usedKeys));
        toolbarAp.setParentId(advConAp.getId());
        toolbarAp.setIndex(0);
        items.add(toolbarAp);

        AdvConChildPanelAp childPanelAp = new AdvConChildPanelAp();
        childPanelAp.setId(Uuid8.generateShortUuid());
        childPanelAp.setKey(uniqueKey("advconchildpanelap", usedKeys));
        childPanelAp.setParentId(advConAp.getId());
        childPanelAp.setIndex(1);
        items.add(childPanelAp);

        String newEntryOpKey = "newentry_" + entryKey;
        String deleteEntryOpKey = "deleteentry_" + entryKey;
        if (!hasCustomToolbar) {
            // Same keys, names and operation keys as the standard "new"/"delete" entry buttons the
            // execution service maps, so both paths produce the same toolbar.
            items.add(createBarItem("tb_new_" + entryKey,
                    ResManager.loadKDString("增行", "MetaOpsApplier_24", BOS_DESIGNER_AI),
                    newEntryOpKey, toolbarAp.getId(), 0));
            items.add(createBarItem("tb_del_" + entryKey,
                    ResManager.loadKDString("删行", "MetaOpsApplier_25", BOS_DESIGNER_AI),
                    deleteEntryOpKey, toolbarAp.getId(), 1));
        }

        MainEntity rootEntity = entityMeta != null ? entityMeta.getRootEntity() : null;
        if (rootEntity != null) {
            ensureEntryOperation(rootEntity, newEntryOpKey, "newentry",
                    ResManager.loadKDString("新增分录", "MetaOpsApplier_22", BOS_DESIGNER_AI),
                    new NewEntryParameter(), entryId);
            ensureEntryOperation(rootEntity, deleteEntryOpKey, "deleteentry",
                    ResManager.loadKDString("删除分录", "MetaOpsApplier_23", BOS_DESIGNER_AI),
                    new EntryOpParameter(), entryId);
        } else {
            log.warning("[EntityOperationHandler] 实体元数据无主实体，未注册分录操作: entryKey=" + entryKey);
        }

        log.info("[EntityOperationHandler] AdvCon chain created: entryKey=" + entryKey
                + ", advConAp=" + advConAp.getId() + ", toolbar=" + toolbarAp.getId()
                + ", childPanel=" + childPanelAp.getId() + ", parent=" + parentId
                + ", treeEntry=" + isTreeEntry + ", customToolbar=" + hasCustomToolbar);
        AdvConChainResult result = new AdvConChainResult();
        result.childPanelId = childPanelAp.getId();
        return result;
    }

    /**
     * 默认父容器：已有分录（EntryAp 所在 AdvConAp）的父容器；其次 key 为 contentpanel 的容器；最后为根节点。
     */
    private String resolveDefaultParentId(FormMetadata formMeta) {
        List<ControlAp<?>> items = formMeta.getItems();
        // EntryAp → child panel → AdvConAp → its parent.
        for (ControlAp<?> item : items) {
            if (!(item instanceof EntryAp) || item.getParentId() == null) {
                continue;
            }
            ControlAp<?> childPanel = findById(items, item.getParentId());
            if (!(childPanel instanceof AdvConChildPanelAp) || childPanel.getParentId() == null) {
                continue;
            }
            ControlAp<?> advCon = findById(items, childPanel.getParentId());
            if (advCon instanceof AdvConAp && advCon.getParentId() != null) {
                return advCon.getParentId();
            }
        }
        for (ControlAp<?> item : items) {
            if (item instanceof ContainerAp && CONTENT_PANEL_KEY.equals(item.getKey())) {
                return item.getId();
            }
        }
        FormAp rootAp = formMeta.getRootAp();
        return rootAp != null ? rootAp.getId() : formMeta.getId();
    }

    private static ControlAp<?> findById(List<ControlAp<?>> items, String id) {
        for (ControlAp<?> item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    private static int countChildren(List<ControlAp<?>> items, String parentId) {
        int count = 0;
        for (ControlAp<?> item : items) {
            if (parentId != null && parentId.equals(item.getParentId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * 生成表单内唯一的控件 Key：base、base1、base2……
     */
    private static String uniqueKey(String base, Set<String> usedKeys) {
        String key = base;
        int suffix = 1;
        while (usedKeys.contains(key)) {
            key = base + suffix;
            suffix++;
        }
        usedKeys.add(key);
        return key;
    }

    private static AdvConBarItemAp createBarItem(String key, String name, String operationKey,
                                                 String toolbarId, int index) {
        AdvConBarItemAp barItem = new AdvConBarItemAp();
        barItem.setId(DBServiceHelper.genStringId());
        barItem.setKey(key);
        barItem.setName(new LocaleString(name));
        barItem.setOperationKey(operationKey);
        barItem.setOperationStyle(0);
        barItem.setParentId(toolbarId);
        barItem.setIndex(index);
        return barItem;
    }

    /**
     * 在根实体上注册分录操作（幂等：同 Key 操作已存在时跳过）。
     */
    private static void ensureEntryOperation(MainEntity rootEntity, String opKey, String opType,
                                             String opName, EntryOpParameter parameter, String entryId) {
        for (Operation existing : rootEntity.getOperations()) {
            if (opKey.equals(existing.getKey())) {
                return;
            }
        }
        Operation op = new Operation();
        op.setId(DBServiceHelper.genStringId());
        op.setKey(opKey);
        op.setName(new LocaleString(opName));
        op.setOperationType(opType);
        // The parameter names the entry by its internal id, not by its key.
        parameter.setEntryId(entryId);
        op.setParameter(parameter);
        rootEntity.getOperations().add(op);
    }
}
