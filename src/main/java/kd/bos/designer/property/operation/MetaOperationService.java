/*
 * Adds operations to the root entity of a saved form, addressed by form number. The batch method
 * loads the form and its entity once, checks that the form may be edited, validates and appends
 * every operation, saves once through MetadataUtil.saveAndLog and reports per operation: total,
 * the success count, the failed count, the added keys and one "key: reason" line per failure. An
 * operation fails on its own when its key is blank, malformed or already used (on the form or
 * earlier in the batch), when its type is not a supported operation type, or when an entry
 * operation names no entry of the form. A form that cannot be found, read or edited, a failed save
 * or an unexpected error fails every operation of the call. Nothing is thrown: the single method
 * is the batch method applied to one operation.
 */
package kd.bos.designer.property.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.operation.EntryOpParameter;
import kd.bos.metadata.entity.operation.NewEntryParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 操作元数据服务
 * <p>
 * 按表单编码向表单主实体追加操作，单个追加或批量追加（一次加载、一次保存、逐项报告）。
 * </p>
 */
public final class MetaOperationService {

    /**
     * Used only in addAll's catch block, to record the exception thrown while loading, validating
     * or saving.
     */
    private static final Log logger = LogFactory.getLog(MetaOperationService.class);

    /**
     * Every ResManager.loadKDString call passes this resource group, so each message key from
     * MetaOperationService_0 to _12 is looked up in the same group.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /** 操作标识：字母开头，仅字母、数字、下划线 */
    private static final Pattern KEY_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    /** 缺省操作类型 */
    private static final String DEFAULT_TYPE = "donothing";

    /** 分录操作类型：参数须指定分录 */
    private static final Set<String> ENTRY_TYPES = new LinkedHashSet<>(Arrays.asList(
            "newentry", "deleteentry", "insertentry", "moveentryup", "moveentrydown"));

    /** 支持的操作类型（复制行、引入等无对应类型的按钮使用 donothing 占位） */
    private static final Set<String> OPERATION_TYPES = new LinkedHashSet<>(Arrays.asList(
            "donothing", "new", "modify", "view", "save", "submit", "unsubmit", "audit", "unaudit",
            "delete", "enable", "disable", "close", "refresh", "copy", "print",
            "newentry", "deleteentry", "insertentry", "moveentryup", "moveentrydown"));

    /**
     * The class holds only static methods and is never instantiated.
     */
    private MetaOperationService() {
    }

    /**
     * 向表单追加单个操作（加载、校验、追加、保存）。
     *
     * @param param 操作参数（表单编码取 param.formNumber）
     * @return 操作添加结果
     */
    public static OperationAddResult addOperation(OperationAddParam param) {
        // A null param is answered here instead of in addAll, because addAll is given
        // param.getFormNumber() before any form is loaded.
        if (param == null) {
            return OperationAddResult.fail(ResManager.loadKDString("操作参数不能为空。", "MetaOperationService_0", BOS_DESIGNER_AI));
        }
        // The form number comes from the param itself, so addOne's form-mismatch check cannot fail
        // on this path. The returned list has exactly one entry.
        List<String> failures = addAll(param.getFormNumber(), Collections.singletonList(param));
        // Index 0 exists on every path: a form-level failure or an exception yields nCopies of
        // size 1, and the normal path adds one entry per param.
        String failure = failures.get(0);
        if (failure != null) {
            return OperationAddResult.fail(failure);
        }
        // A null failure means addOne accepted a non-blank key, so trim() cannot meet a null key
        // here.
        return OperationAddResult.success(String.format(ResManager.loadKDString("操作 %1$s 已添加。", "MetaOperationService_1", BOS_DESIGNER_AI), param.getOperationKey().trim()));
    }

    /**
     * 向表单批量追加操作：一次加载、逐项校验追加、一次保存。
     *
     * @param formNumber 表单编码
     * @param params     操作参数列表，可为空
     * @return 可写 Map：total / success（成功数）/ failed 均为 Integer；addedKeys（有成功项时）；
     *         errors（有失败项时，可写 List&lt;String&gt;，每项 "操作标识: 原因"）
     */
    public static Map<String, Object> addOperationsBatch(String formNumber, List<OperationAddParam> params) {
        // A null list is treated as empty, which gives total 0, success 0, failed 0 and no
        // addedKeys or errors entries.
        List<OperationAddParam> list = params != null ? params : Collections.<OperationAddParam>emptyList();
        List<String> failures = addAll(formNumber, list);
        int success = 0;
        List<String> addedKeys = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            OperationAddParam param = list.get(i);
            // A null param has no key, so its error line reads "null: " followed by the reason.
            String label = param != null ? param.getOperationKey() : null;
            // failures is aligned with list by index, so position i carries the outcome of param
            // i.
            if (failures.get(i) == null) {
                success++;
                // Only a non-null param with a non-blank key can succeed, so label is non-null at
                // this point.
                addedKeys.add(label.trim());
            } else {
                errors.add(label + ": " + failures.get(i));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", list.size());
        result.put("success", success);
        // The failed count is derived, not counted. For example, 5 params with 3 null failures
        // give success 3 and failed 2.
        result.put("failed", list.size() - success);
        // Both lists are put into the map only when they are non-empty, so callers must test
        // whether the key is present instead of expecting an empty list.
        if (!addedKeys.isEmpty()) {
            result.put("addedKeys", addedKeys);
        }
        if (!errors.isEmpty()) {
            result.put("errors", errors);
        }
        return result;
    }

    /**
     * 加载表单、逐项校验追加并保存一次。
     *
     * @return 与 params 一一对应的失败原因，成功项为 null
     */
    private static List<String> addAll(String formNumber, List<OperationAddParam> params) {
        // The list starts empty and receives one entry per param, in order. With no params, it
        // returns at once without touching any metadata.
        List<String> failures = new ArrayList<>(params.size());
        if (params.isEmpty()) {
            return failures;
        }
        try {
            String formLevelFailure = null;
            // The number is trimmed before the blank test, so "  " counts as missing. Each later
            // lookup is skipped once an earlier step gives a blank result, which makes formMeta
            // null both for an unknown number and for an unreadable form.
            String number = formNumber != null ? formNumber.trim() : null;
            String formId = StringUtils.isBlank(number) ? null : MetadataUtil.getFormIdByNumber(number);
            FormMetadata formMeta = StringUtils.isBlank(formId) ? null : MetadataUtil.readFormMetadata(formId);
            EntityMetadata entityMeta = null;
            if (StringUtils.isBlank(number)) {
                formLevelFailure = ResManager.loadKDString("表单编码不能为空。", "MetaOperationService_2", BOS_DESIGNER_AI);
            } else if (formMeta == null) {
                formLevelFailure = String.format(ResManager.loadKDString("表单不存在: %1$s。", "MetaOperationService_3", BOS_DESIGNER_AI), number);
            } else {
                // checkEditable returns a reason text, or null when editing is allowed. Only a
                // null lets the entity be loaded.
                formLevelFailure = MetadataUtil.checkEditable(formId, number, formMeta);
                if (formLevelFailure == null) {
                    // When the form carries no entity id of its own, its form id is used to read
                    // the entity.
                    String entityId = StringUtils.isNotBlank(formMeta.getEntityId()) ? formMeta.getEntityId() : formId;
                    entityMeta = MetadataUtil.readEntityMetadata(entityId);
                    if (entityMeta == null || entityMeta.getRootEntity() == null) {
                        formLevelFailure = String.format(ResManager.loadKDString("表单 %1$s 没有可添加操作的主实体。", "MetaOperationService_4", BOS_DESIGNER_AI), number);
                    }
                }
            }
            if (formLevelFailure != null) {
                // Every param gets the same message. The list from nCopies is immutable, unlike
                // the ArrayList of the normal path, so callers may only read it.
                return Collections.nCopies(params.size(), formLevelFailure);
            }

            MainEntity rootEntity = entityMeta.getRootEntity();
            // The set is seeded with the keys already on the root entity, and addOne adds each key
            // it accepts. A later duplicate in the same batch is therefore rejected. Matching is
            // case-sensitive, so "Save" and "save" are both accepted.
            Set<String> usedKeys = new HashSet<>();
            for (Operation existing : rootEntity.getOperations()) {
                if (existing.getKey() != null) {
                    usedKeys.add(existing.getKey());
                }
            }
            boolean anyAdded = false;
            for (OperationAddParam param : params) {
                // addOne changes rootEntity and usedKeys when it succeeds, so order matters. With
                // keys [a, a], the first is added and the second fails as already present.
                String failure = addOne(number, param, entityMeta, rootEntity, usedKeys);
                failures.add(failure);
                // When every param fails, nothing has changed and no save is made.
                anyAdded |= failure == null;
            }

            if (anyAdded) {
                // One save stores all the operations accepted in this call.
                Map<String, Object> saveResult = MetadataUtil.saveAndLog(number, formMeta, entityMeta);
                if (!Boolean.TRUE.equals(saveResult.get("success"))) {
                    // The message is preferred and errors is used when it is null. If both are
                    // null, the reason reads as "null".
                    Object reason = saveResult.get("message") != null ? saveResult.get("message") : saveResult.get("errors");
                    String saveFailure = String.format(ResManager.loadKDString("保存失败: %1$s", "MetaOperationService_5", BOS_DESIGNER_AI), reason);
                    // A failed save turns every accepted param into a failure with the save
                    // reason. Params that had already failed keep their own reason.
                    for (int i = 0; i < failures.size(); i++) {
                        if (failures.get(i) == null) {
                            failures.set(i, saveFailure);
                        }
                    }
                }
            }
            return failures;
        } catch (Exception e) {
            // The form number is logged as the caller gave it, untrimmed.
            logger.error("add operations failed, formNumber=" + formNumber, e);
            // Nothing was saved, so every operation of the call failed.
            return Collections.nCopies(params.size(), String.format(ResManager.loadKDString("添加操作异常: %1$s", "MetaOperationService_6", BOS_DESIGNER_AI), e.getMessage()));
        }
    }

    /**
     * 校验并追加一个操作。
     *
     * @return 失败原因；成功时为 null
     */
    private static String addOne(String formNumber, OperationAddParam param, EntityMetadata entityMeta,
                                 MainEntity rootEntity, Set<String> usedKeys) {
        if (param == null) {
            return ResManager.loadKDString("操作参数不能为空。", "MetaOperationService_0", BOS_DESIGNER_AI);
        }
        // formNumber here is the trimmed number from addAll, and the comparison is case-sensitive
        // after trimming. A blank form number on the param is accepted and means the target form.
        if (StringUtils.isNotBlank(param.getFormNumber()) && !formNumber.equals(param.getFormNumber().trim())) {
            return String.format(ResManager.loadKDString("操作所属表单 %1$s 与目标表单 %2$s 不一致。", "MetaOperationService_7", BOS_DESIGNER_AI), param.getFormNumber(), formNumber);
        }
        // A null key becomes "", so it fails the blank test below.
        String key = param.getOperationKey() != null ? param.getOperationKey().trim() : "";
        if (key.isEmpty()) {
            return ResManager.loadKDString("操作标识不能为空。", "MetaOperationService_8", BOS_DESIGNER_AI);
        }
        // For example, "save_2" passes, while "2save" and "my-op" fail.
        if (!KEY_PATTERN.matcher(key).matches()) {
            return String.format(ResManager.loadKDString("操作标识 %1$s 不合法：须以字母开头，只能包含字母、数字和下划线。", "MetaOperationService_9", BOS_DESIGNER_AI), key);
        }
        // The duplicate check runs after the pattern check, so only well-formed keys can get the
        // "already exists" message.
        if (usedKeys.contains(key)) {
            return String.format(ResManager.loadKDString("操作标识 %1$s 已存在。", "MetaOperationService_10", BOS_DESIGNER_AI), key);
        }
        // A blank type becomes donothing. Any other type is trimmed and lower-cased in the root
        // locale, so "Save " becomes "save". The error message shows the type as the caller wrote
        // it.
        String type = StringUtils.isBlank(param.getOperationType()) ? DEFAULT_TYPE
                : param.getOperationType().trim().toLowerCase(Locale.ROOT);
        if (!OPERATION_TYPES.contains(type)) {
            return String.format(ResManager.loadKDString("不支持的操作类型 %1$s，可用类型：%2$s。", "MetaOperationService_11", BOS_DESIGNER_AI), param.getOperationType(), OPERATION_TYPES);
        }

        Object parameter;
        if (ENTRY_TYPES.contains(type)) {
            // The raw parameter map and the key are both searched for the target entry. An entry
            // type that names no entry fails this param.
            EntryEntity entry = resolveEntry(entityMeta, param.getParameter(), key, type);
            if (entry == null) {
                return String.format(ResManager.loadKDString("分录操作 %1$s 未指定表单中的分录：请在参数中给出 entryId 或 entryKey，或使用标识 %2$s_分录标识。", "MetaOperationService_12", BOS_DESIGNER_AI), key, type);
            }
            // The entry is named by its internal id, as the designer's own entry operations do.
            EntryOpParameter entryParameter = "newentry".equals(type) ? new NewEntryParameter() : new EntryOpParameter();
            // Only the entry id is carried over, so any other values in the caller's parameter map
            // are dropped for entry operations.
            entryParameter.setEntryId(entry.getId());
            parameter = entryParameter;
        } else {
            // An empty map counts as no parameter and is stored as null. Otherwise maps and lists
            // are rebuilt, so later changes to the caller's containers do not reach the operation,
            // while leaf values are shared.
            parameter = param.getParameter() == null || param.getParameter().isEmpty() ? null : deepCopy(param.getParameter());
        }

        Operation op = new Operation();
        // Each operation gets a new id from DBServiceHelper.
        op.setId(DBServiceHelper.genStringId());
        op.setKey(key);
        // A blank name falls back to the key.
        op.setName(new LocaleString(StringUtils.isNotBlank(param.getOperationName()) ? param.getOperationName() : key));
        op.setOperationType(type);
        op.setParameter(parameter);
        // The operation is appended to the end of the list, so added operations follow the
        // existing ones, in batch order.
        rootEntity.getOperations().add(op);
        // The key is reserved at once, so later params in the same batch see it as used.
        usedKeys.add(key);

        // These values are set after the operation is in the list, but it is the same object, so
        // they are still saved. They are copied without any check.
        op.setPermissionItemId(param.getPermissionItemId());
        op.setPermissionItemName(param.getPermissionItemName());
        op.setConfirmMsg(param.getConfirmMsg());
        op.setSuccessMsg(param.getSuccessMsg());
        op.setLogEnable(param.isLogEnable());
        return null;
    }

    /**
     * 分录操作的目标分录：参数 entryId / entryKey / entry（按 ID 或 Key 匹配），其次操作标识中
     * "类型_" 之后的分录标识（如 newentry_items → items）。
     */
    private static EntryEntity resolveEntry(EntityMetadata entityMeta, Map<String, Object> parameter,
                                            String opKey, String type) {
        // Candidates are tried in the order entryId, entryKey, entry, then the key suffix. The
        // first candidate that matches any entry wins.
        List<String> candidates = new ArrayList<>();
        if (parameter != null) {
            for (String name : Arrays.asList("entryId", "entryKey", "entry")) {
                Object value = parameter.get(name);
                // toString() lets a numeric id match too. Blank values are skipped.
                if (value != null && StringUtils.isNotBlank(value.toString())) {
                    candidates.add(value.toString().trim());
                }
            }
        }
        String prefix = type + "_";
        // The prefix test uses the lower-cased key, but the suffix is cut from the original key
        // and keeps its case. For example, "NewEntry_Items" with type "newentry" gives the
        // candidate "Items". The length test rules out a key that is only "newentry_".
        if (opKey.length() > prefix.length() && opKey.toLowerCase(Locale.ROOT).startsWith(prefix)) {
            candidates.add(opKey.substring(prefix.length()));
        }
        for (String candidate : candidates) {
            for (EntityItem<?> item : entityMeta.getItems()) {
                // Only EntryEntity items count; a field whose id or key matches the candidate is
                // ignored. The match is case-sensitive.
                if (item instanceof EntryEntity
                        && (candidate.equals(item.getId()) || candidate.equals(item.getKey()))) {
                    return (EntryEntity) item;
                }
            }
        }
        // With no match, addOne reports that the entry operation names no entry of the form.
        return null;
    }

    /** 复制参数（Map / List 逐层复制），与调用方的对象脱离。 */
    @SuppressWarnings("unchecked")
    private static Object deepCopy(Object value) {
        // A map is rebuilt as a LinkedHashMap, which keeps its iteration order. The unchecked cast
        // assumes String keys.
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                copy.put(entry.getKey(), deepCopy(entry.getValue()));
            }
            return copy;
        }
        // A list is rebuilt as an ArrayList, copying each element recursively, so maps nested
        // inside lists are rebuilt too.
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (List<Object>) value) {
                copy.add(deepCopy(element));
            }
            return copy;
        }
        // Any value that is not a map or a list is returned as it is and shared with the caller.
        return value;
    }
}
