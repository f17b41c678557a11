/*
 * Adds rules to a saved form, addressed by form number. The batch method loads the form and its
 * entity once, checks that the form may be edited, validates every rule against the form's fields,
 * appends the valid ones to the form's rule list, saves the form once through
 * MetadataUtil.saveAndLog and reports per rule: the ids of the added rules and one "rule: reason"
 * line per failure. A rule fails on its own when its type is not formRule or bizRule, when it has
 * no short description or no action, when an action type is unknown or a formula action has no
 * expression, or when its trigger fields or the fields of its actions name no field of the form.
 * A form that cannot be found, read or edited, a failed save or an unexpected error fails every
 * rule of the call. Nothing is thrown: the single method is the batch method applied to one rule.
 */
package kd.bos.designer.property.rule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 规则元数据服务
 * <p>
 * 按表单编码向表单追加规则（表单规则 formRule / 业务规则 bizRule），单个追加或批量追加（一次加载、一次保存、逐项报告）。
 * </p>
 */
public final class MetaRuleService {

    private static final Log logger = LogFactory.getLog(MetaRuleService.class);

    /**
     * Resource project passed to every ResManager.loadKDString call in this class, so each message
     * key MetaRuleService_n is looked up within that project's localized strings.
     */
    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    /** 规则类型 */
    private static final List<String> RULE_TYPES = Arrays.asList("formRule", "bizRule");

    /** 支持的动作类型 */
    private static final List<String> ACTION_TYPES = Arrays.asList("FormulaAction", "LockFieldAction",
            "UnlockFieldAction", "ShowFieldAction", "HideFieldAction");

    /**
     * Only this action type requires an Expression. normalizeActions compares it with the
     * canonical spelling, so input such as "formulaaction" still counts.
     */
    private static final String FORMULA_ACTION = "FormulaAction";

    /**
     * All members are static; the class is never instantiated.
     */
    private MetaRuleService() {
    }

    /**
     * 向表单追加单条规则（加载、校验、追加、保存）。
     *
     * @param param 规则参数（表单编码取 param.formNumber）
     * @return 规则添加结果，成功时含规则ID
     */
    public static RuleResult addRule(RuleAddParam param) {
        // Checked first because the form number on the next line is read from the parameter
        // itself.
        if (param == null) {
            return RuleResult.fail(ResManager.loadKDString("规则参数不能为空。", "MetaRuleService_0", BOS_DESIGNER_AI));
        }
        // A one-element list always yields exactly one outcome: addAll either records one outcome
        // per parameter or builds params.size() failures through failAll.
        Outcome outcome = addAll(param.getFormNumber(), Collections.singletonList(param)).outcomes.get(0);
        if (outcome.failure != null) {
            return RuleResult.fail(outcome.failure);
        }
        return RuleResult.success(outcome.ruleId, String.format(ResManager.loadKDString("规则 %1$s 已添加。", "MetaRuleService_1", BOS_DESIGNER_AI), param.getPreDescription()));
    }

    /**
     * 向表单批量追加规则：一次加载、逐项校验追加、一次保存。
     *
     * @param formNumber 表单编码
     * @param params     规则参数列表，可为空
     * @return 批量结果（非 null；errors 可追加）
     */
    public static BatchRuleResult addRulesBatch(String formNumber, List<RuleAddParam> params) {
        List<RuleAddParam> list = params != null ? params : Collections.<RuleAddParam>emptyList();
        Batch batch = addAll(formNumber, list);
        List<String> addedIds = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Outcome outcome = batch.outcomes.get(i);
            if (outcome.failure == null) {
                addedIds.add(outcome.ruleId);
            } else {
                RuleAddParam param = list.get(i);
                // Each error line is "preDescription: reason"; a null element yields "null:
                // reason".
                errors.add((param != null ? param.getPreDescription() : null) + ": " + outcome.failure);
            }
        }
        String message;
        // The message is chosen in this order: a whole-call failure (unusable form, failed save,
        // exception), an empty list, all added, or a partial count such as "2/3".
        if (batch.formFailure != null) {
            message = batch.formFailure;
        } else if (list.isEmpty()) {
            message = ResManager.loadKDString("没有需要添加的规则。", "MetaRuleService_2", BOS_DESIGNER_AI);
        } else if (errors.isEmpty()) {
            message = String.format(ResManager.loadKDString("已添加 %1$s 条规则。", "MetaRuleService_3", BOS_DESIGNER_AI), addedIds.size());
        } else {
            message = String.format(ResManager.loadKDString("规则添加部分失败（%1$s/%2$s 成功）。", "MetaRuleService_4", BOS_DESIGNER_AI), addedIds.size(), list.size());
        }
        // BatchRuleResult.of derives failedCount as list.size() minus the number of added ids. For
        // example, 3 rules with 2 added give failedCount 1 and success false.
        return BatchRuleResult.of(list.size(), addedIds, errors, message);
    }

    /**
     * 加载表单、逐项校验追加并保存一次。
     */
    private static Batch addAll(String formNumber, List<RuleAddParam> params) {
        Batch batch = new Batch();
        // An empty list returns before any lookup, so a blank form number with no rules is not
        // reported as an error.
        if (params.isEmpty()) {
            return batch;
        }
        try {
            String number = formNumber != null ? formNumber.trim() : null;
            // Each lookup runs only when the previous step produced a value. A number with no form
            // id and an id whose metadata cannot be read both end up as "form not found" below.
            String formId = StringUtils.isBlank(number) ? null : MetadataUtil.getFormIdByNumber(number);
            FormMetadata formMeta = StringUtils.isBlank(formId) ? null : MetadataUtil.readFormMetadata(formId);
            EntityMetadata entityMeta = null;
            String formFailure;
            if (StringUtils.isBlank(number)) {
                formFailure = ResManager.loadKDString("表单编码不能为空。", "MetaRuleService_5", BOS_DESIGNER_AI);
            } else if (formMeta == null) {
                formFailure = String.format(ResManager.loadKDString("表单不存在: %1$s。", "MetaRuleService_6", BOS_DESIGNER_AI), number);
            } else {
                // Judging by how its result is used, checkEditable returns null when the form may
                // be edited and a failure message otherwise.
                formFailure = MetadataUtil.checkEditable(formId, number, formMeta);
                if (formFailure == null) {
                    // When the form names no entity, the form id itself is used to read the entity
                    // metadata.
                    String entityId = StringUtils.isNotBlank(formMeta.getEntityId()) ? formMeta.getEntityId() : formId;
                    entityMeta = MetadataUtil.readEntityMetadata(entityId);
                    if (entityMeta == null) {
                        formFailure = String.format(ResManager.loadKDString("表单 %1$s 的实体元数据不存在。", "MetaRuleService_7", BOS_DESIGNER_AI), number);
                    }
                }
            }
            if (formFailure != null) {
                // With a form-level failure, every rule receives the same reason and nothing is
                // saved.
                return batch.failAll(params.size(), formFailure);
            }

            List<String> fieldKeys = new ArrayList<>();
            for (EntityItem<?> item : entityMeta.getItems()) {
                // Only Field items with a key count as fields. Trigger fields and action fields
                // are checked against this list.
                if (item instanceof Field && item.getKey() != null) {
                    fieldKeys.add(item.getKey());
                }
            }
            // Stays false when every rule fails validation; the form is then left unsaved.
            boolean anyAdded = false;
            for (RuleAddParam param : params) {
                Outcome outcome = new Outcome();
                try {
                    // A rule is appended to the in-memory form only after buildRule has fully
                    // validated it, so a rejected rule leaves no partial entry.
                    FormRule rule = buildRule(number, param, fieldKeys);
                    formMeta.getRules().add(rule);
                    outcome.ruleId = rule.getId();
                    anyAdded = true;
                } catch (IllegalArgumentException e) {
                    outcome.failure = e.getMessage();
                }
                batch.outcomes.add(outcome);
            }

            if (anyAdded) {
                Map<String, Object> saveResult = MetadataUtil.saveAndLog(number, formMeta);
                // Only a "success" value of Boolean.TRUE counts as saved; a missing or other value
                // is a failure. The reason is taken from "message", or from "errors" when there is
                // no message.
                if (!Boolean.TRUE.equals(saveResult.get("success"))) {
                    Object reason = saveResult.get("message") != null ? saveResult.get("message") : saveResult.get("errors");
                    batch.formFailure = String.format(ResManager.loadKDString("保存失败: %1$s", "MetaRuleService_8", BOS_DESIGNER_AI), reason);
                    // Rules that passed validation lose their ids and take the save failure,
                    // because none of them was persisted. Rules that failed earlier keep their own
                    // reason.
                    for (Outcome outcome : batch.outcomes) {
                        if (outcome.failure == null) {
                            outcome.ruleId = null;
                            outcome.failure = batch.formFailure;
                        }
                    }
                }
            }
            return batch;
        } catch (Exception e) {
            // The form number is logged exactly as passed, before trimming.
            logger.error("add rules failed, formNumber=" + formNumber, e);
            // Nothing was saved, so every rule of the call failed.
            return new Batch().failAll(params.size(), String.format(ResManager.loadKDString("添加规则异常: %1$s", "MetaRuleService_9", BOS_DESIGNER_AI), e.getMessage()));
        }
    }

    /**
     * 校验并构建一条规则。
     *
     * @throws IllegalArgumentException 规则不合法时，消息为失败原因
     */
    private static FormRule buildRule(String formNumber, RuleAddParam param, List<String> fieldKeys) {
        // A null element fails only its own entry, not the rest of the batch.
        if (param == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("规则参数不能为空。", "MetaRuleService_0", BOS_DESIGNER_AI));
        }
        // The rule's own form number is optional. When it is given, it must equal the target after
        // trimming, and the comparison is case-sensitive.
        if (StringUtils.isNotBlank(param.getFormNumber()) && !formNumber.equals(param.getFormNumber().trim())) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("规则所属表单 %1$s 与目标表单 %2$s 不一致。", "MetaRuleService_10", BOS_DESIGNER_AI), param.getFormNumber(), formNumber));
        }
        // Stores the list's spelling; for example, " BIZRULE " becomes "bizRule".
        String ruleType = canonical(param.getRuleType(), RULE_TYPES);
        if (ruleType == null) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("规则类型 %1$s 不支持，可用类型：%2$s。", "MetaRuleService_11", BOS_DESIGNER_AI), param.getRuleType(), RULE_TYPES));
        }
        if (StringUtils.isBlank(param.getPreDescription())) {
            throw new IllegalArgumentException(ResManager.loadKDString("规则简述不能为空。", "MetaRuleService_12", BOS_DESIGNER_AI));
        }
        // At least one action in either list is required, so a rule with only false actions is
        // accepted.
        boolean noTrueActions = param.getTrueActions() == null || param.getTrueActions().isEmpty();
        boolean noFalseActions = param.getFalseActions() == null || param.getFalseActions().isEmpty();
        if (noTrueActions && noFalseActions) {
            throw new IllegalArgumentException(ResManager.loadKDString("规则没有动作。", "MetaRuleService_13", BOS_DESIGNER_AI));
        }

        // Trigger fields: keys separated by commas, semicolons or blanks; each must be a field.
        Set<String> triggers = new LinkedHashSet<>();
        if (StringUtils.isNotBlank(param.getTriggerField())) {
            // Separators are ASCII or full-width commas and semicolons, and whitespace. The empty
            // check covers a leading separator, such as ",qty", which makes split return an empty
            // first part.
            for (String part : param.getTriggerField().trim().split("[,;，；\\s]+")) {
                if (!part.isEmpty()) {
                    // The set stores the form's spelling and keeps the first occurrence. With
                    // field "qty", the input "QTY;qty price" fails on "price"; without "price" it
                    // yields just "qty".
                    triggers.add(resolveField(part, fieldKeys, formNumber,
                            ResManager.loadKDString("触发字段 %1$s 不是表单 %2$s 的字段。", "MetaRuleService_14", BOS_DESIGNER_AI)));
                }
            }
        }

        FormRule rule = new FormRule();
        // A fresh id is generated for each rule; addRule and the batch report this id.
        rule.setId(DBServiceHelper.genStringId());
        rule.setRuleType(ruleType);
        rule.setPreDescription(param.getPreDescription());
        rule.setDescription(param.getDescription());
        // Blank preconditions and mount points are stored as null rather than as blank text.
        rule.setPreCondition(StringUtils.isBlank(param.getPreCondition()) ? null : param.getPreCondition());
        // Triggers are always joined with plain commas, whatever separators the input used.
        rule.setTriggerField(triggers.isEmpty() ? null : String.join(",", triggers));
        rule.setTrueActions(normalizeActions(param.getTrueActions(), fieldKeys, formNumber));
        rule.setFalseActions(normalizeActions(param.getFalseActions(), fieldKeys, formNumber));
        rule.setEnabled(param.isEnabled());
        rule.setMountPoint(StringUtils.isBlank(param.getMountPoint()) ? null : param.getMountPoint());
        return rule;
    }

    /**
     * 校验并规整动作：ActionType / Expression / Description / Fields（[{"Id": 字段Key}]），其余键原样保留。
     */
    private static List<Map<String, Object>> normalizeActions(List<Map<String, Object>> actions,
                                                              List<String> fieldKeys, String formNumber) {
        // A null list becomes an empty list, so a rule given only true actions is stored with
        // empty false actions.
        List<Map<String, Object>> normalized = new ArrayList<>();
        if (actions == null) {
            return normalized;
        }
        for (Map<String, Object> action : actions) {
            if (action == null) {
                throw new IllegalArgumentException(ResManager.loadKDString("规则动作不能为空。", "MetaRuleService_15", BOS_DESIGNER_AI));
            }
            // Values are deep-copied so that the take calls below never remove keys from the
            // caller's map and stored values do not share the caller's nested objects.
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : action.entrySet()) {
                copy.put(entry.getKey(), copyValue(entry.getValue()));
            }
            // The known keys are removed case-insensitively so the putAll below does not copy them
            // again under their input spelling.
            Object rawType = take(copy, "ActionType");
            String actionType = canonical(rawType == null ? null : rawType.toString(), ACTION_TYPES);
            if (actionType == null) {
                throw new IllegalArgumentException(String.format(ResManager.loadKDString("动作类型 %1$s 不支持，可用类型：%2$s。", "MetaRuleService_16", BOS_DESIGNER_AI), rawType, ACTION_TYPES));
            }
            Object expression = take(copy, "Expression");
            // Only a formula needs a non-blank expression. Other action types keep an Expression
            // when one is given.
            if (FORMULA_ACTION.equals(actionType) && (expression == null || StringUtils.isBlank(expression.toString()))) {
                throw new IllegalArgumentException(ResManager.loadKDString("公式动作缺少表达式（Expression）。", "MetaRuleService_17", BOS_DESIGNER_AI));
            }
            Object description = take(copy, "Description");
            Object fields = take(copy, "Fields");

            // Known keys come first in a fixed order, followed by the leftover keys in input
            // order. For example, {"actiontype":"lockfieldaction","fields":["Qty"],"x":1} becomes
            // {"ActionType":"LockFieldAction","Fields":[{"Id":"qty"}],"x":1} when the form has
            // field "qty".
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("ActionType", actionType);
            if (expression != null) {
                result.put("Expression", expression.toString());
            }
            if (description != null) {
                result.put("Description", description.toString());
            }
            if (fields != null) {
                result.put("Fields", normalizeFields(fields, fieldKeys, formNumber));
            }
            result.putAll(copy);
            normalized.add(result);
        }
        return normalized;
    }

    /** 动作字段：字符串或含 Id / Key 的 Map，逐个须为表单字段。 */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> normalizeFields(Object fields, List<String> fieldKeys, String formNumber) {
        // A single string is not accepted here; Fields must be a List, even for one field.
        if (!(fields instanceof List)) {
            throw new IllegalArgumentException(ResManager.loadKDString("动作字段（Fields）必须是数组。", "MetaRuleService_18", BOS_DESIGNER_AI));
        }
        List<Map<String, Object>> normalized = new ArrayList<>();
        for (Object element : (List<Object>) fields) {
            Object ref = element;
            // For a map element, "Id" is preferred over "Key" and the map's other keys are
            // dropped. Any other element is used through toString, so "qty" and {"key":"qty"}
            // resolve the same way.
            if (element instanceof Map) {
                Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) element);
                ref = take(copy, "Id");
                if (ref == null) {
                    ref = take(copy, "Key");
                }
            }
            String key = ref == null ? null : ref.toString().trim();
            if (StringUtils.isBlank(key)) {
                throw new IllegalArgumentException(ResManager.loadKDString("动作字段缺少字段标识（Id）。", "MetaRuleService_19", BOS_DESIGNER_AI));
            }
            Map<String, Object> fieldRef = new LinkedHashMap<>();
            fieldRef.put("Id", resolveField(key, fieldKeys, formNumber,
                    ResManager.loadKDString("动作字段 %1$s 不是表单 %2$s 的字段。", "MetaRuleService_20", BOS_DESIGNER_AI)));
            normalized.add(fieldRef);
        }
        return normalized;
    }

    /**
     * 字段 Key 须为表单字段：先精确匹配，再忽略大小写匹配；返回表单中的字段 Key。
     */
    private static String resolveField(String key, List<String> fieldKeys, String formNumber, String failureTemplate) {
        // The exact match is checked first, so a key that differs only in case from another field
        // still resolves to itself. Otherwise the first case-insensitive match in entity item
        // order is returned.
        if (fieldKeys.contains(key)) {
            return key;
        }
        for (String fieldKey : fieldKeys) {
            if (fieldKey.equalsIgnoreCase(key)) {
                return fieldKey;
            }
        }
        // The template receives the key as %1$s and the form number as %2$s.
        throw new IllegalArgumentException(String.format(failureTemplate, key, formNumber));
    }

    /** 忽略大小写匹配取值集合中的标准写法；不匹配或为空时返回 null。 */
    private static String canonical(String value, List<String> allowed) {
        if (value == null) {
            return null;
        }
        for (String candidate : allowed) {
            // The input is trimmed before comparison, so a blank value matches no allowed entry
            // and yields null.
            if (candidate.equalsIgnoreCase(value.trim())) {
                return candidate;
            }
        }
        return null;
    }

    /** 取出并移除键（大小写不敏感，标准写法优先）。 */
    private static Object take(Map<String, Object> map, String key) {
        // When both "Expression" and "expression" are present, only the exact key is removed. The
        // other stays in the map, and normalizeActions copies it through with putAll.
        if (map.containsKey(key)) {
            return map.remove(key);
        }
        for (String candidate : new ArrayList<>(map.keySet())) {
            // Locale.ROOT keeps the lowercasing independent of the server's default locale.
            if (candidate != null && candidate.toLowerCase(Locale.ROOT).equals(key.toLowerCase(Locale.ROOT))) {
                return map.remove(candidate);
            }
        }
        return null;
    }

    /** 复制 Map / List 值，与调用方的对象脱离。 */
    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        // Maps and lists are copied recursively. Other values, such as strings and numbers, are
        // returned as the same object.
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                copy.put(entry.getKey(), copyValue(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (List<Object>) value) {
                copy.add(copyValue(element));
            }
            return copy;
        }
        return value;
    }

    /** 一次调用的逐项结果。 */
    private static final class Batch {

        /**
         * Outcomes are kept in the same order as the parameters, and addRulesBatch pairs them by
         * index.
         */
        private final List<Outcome> outcomes = new ArrayList<>();
        /** 整批失败（表单不可用、保存失败、异常）的原因 */
        private String formFailure;

        /**
         * Clearing replaces any outcomes already recorded. Setting formFailure makes addRulesBatch
         * use this reason as the overall message.
         */
        private Batch failAll(int count, String failure) {
            outcomes.clear();
            formFailure = failure;
            for (int i = 0; i < count; i++) {
                Outcome outcome = new Outcome();
                outcome.failure = failure;
                outcomes.add(outcome);
            }
            return this;
        }
    }

    /** 单条规则的结果：成功时 ruleId，失败时 failure。 */
    private static final class Outcome {

        /**
         * Exactly one of ruleId and failure is non-null once addAll has finished with an outcome.
         */
        private String ruleId;
        private String failure;
    }
}
