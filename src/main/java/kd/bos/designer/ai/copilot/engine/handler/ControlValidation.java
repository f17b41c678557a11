/*
 * Decides whether a widget may be added under a given parent in a form layout, before anything is
 * created. The parent is looked up with the same rule MetaOpsUtils.resolveFormParentId uses, so the
 * parent that is checked is the parent the handler then attaches the widget to. The result type,
 * ValidationResult, is shared with FieldValidation and is what FieldOperationHandler's public
 * pre-checks return.
 */
package kd.bos.designer.ai.copilot.engine.handler;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.ToolbarAp;

/**
 * 控件添加校验：判断某类型的编辑控件能否放到指定父容器下。
 */
public final class ControlValidation {

    private static final String BOS_DESIGNER_AI = "bos-designer-ai";

    private ControlValidation() {
    }

    /**
     * 校验结果：允许，或拒绝并给出原因。
     */
    public static final class ValidationResult {

        private static final ValidationResult ALLOWED = new ValidationResult(true, null);

        private final boolean allowed;
        private final String reason;

        private ValidationResult(boolean allowed, String reason) {
            this.allowed = allowed;
            this.reason = reason;
        }

        /** 允许。 */
        public static ValidationResult allow() {
            return ALLOWED;
        }

        /** 拒绝，reason 为面向用户的原因。 */
        public static ValidationResult deny(String reason) {
            return new ValidationResult(false, reason);
        }

        public boolean isAllowed() {
            return allowed;
        }

        /** 拒绝原因；允许时为 null。 */
        public String getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return allowed ? "allowed" : "denied: " + reason;
        }
    }

    /**
     * 校验编辑控件能否放到 parentKey 指定的父容器下。
     * <ul>
     *   <li>parentKey 为空 → 允许（控件挂到表单根节点）</li>
     *   <li>控件类型不受 {@link ControlApFactory} 支持 → 拒绝</li>
     *   <li>parentKey 找不到控件 → 拒绝</li>
     *   <li>父控件不是容器（字段、按钮、表格等）→ 拒绝</li>
     *   <li>父控件是工具栏（只放按钮）、标签控件（只放标签页）、卡片分录（只放卡片视图）或分录表格（只放分录字段）→ 拒绝</li>
     * </ul>
     *
     * @param formMeta    表单元数据
     * @param parentKey   父容器 key（target.parentScope，可为空）
     * @param controlType 控件类型（ControlApFactory key）
     */
    public static ValidationResult validate(FormMetadata formMeta, String parentKey, String controlType) {
        if (controlType == null || !ControlApFactory.isSupported(controlType)) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "不支持的控件类型: %1$s", "ControlValidation_1", BOS_DESIGNER_AI), controlType));
        }
        // Same blank rule as resolveFormParentId: no parent named means the form root, which takes
        // any widget.
        if (parentKey == null || parentKey.trim().isEmpty()) {
            return ValidationResult.allow();
        }
        ControlAp<?> parent = MetaOpsUtils.findParentControl(formMeta, parentKey.trim());
        if (parent == null) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "父容器不存在: %1$s", "ControlValidation_2", BOS_DESIGNER_AI), parentKey));
        }
        String parentClass = parent.getClass().getSimpleName();
        // Fields and buttons cannot hold free layout children.
        if (!(parent instanceof ContainerAp)) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "父控件 %1$s（%2$s）不是容器，不能放置控件 %3$s", "ControlValidation_3", BOS_DESIGNER_AI),
                    parentKey, parentClass, controlType));
        }
        // Toolbars (including advanced-container toolbars) hold buttons only.
        if (parent instanceof ToolbarAp) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "工具栏 %1$s（%2$s）只能放置按钮，不能放置控件 %3$s", "ControlValidation_4", BOS_DESIGNER_AI),
                    parentKey, parentClass, controlType));
        }
        // A tab control holds tab pages; widgets go into one of its pages.
        if (parent instanceof TabAp) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "标签控件 %1$s 下只能放置标签页，请把控件 %2$s 放到标签页中", "ControlValidation_5", BOS_DESIGNER_AI),
                    parentKey, controlType));
        }
        // A card entry is a grid: its children are the card view and rows, not free widgets.
        if (parent instanceof CardEntryAp) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "卡片分录 %1$s（%2$s）不能直接放置控件 %3$s", "ControlValidation_6", BOS_DESIGNER_AI),
                    parentKey, parentClass, controlType));
        }
        // An entry grid holds its columns only.
        if (parent instanceof EntryAp) {
            return ValidationResult.deny(String.format(ResManager.loadKDString(
                    "分录 %1$s（%2$s）只能放置分录字段，不能放置控件 %3$s", "ControlValidation_7", BOS_DESIGNER_AI),
                    parentKey, parentClass, controlType));
        }
        return ValidationResult.allow();
    }
}
