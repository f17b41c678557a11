/*
 * The four kinds of layout control that FormControlHandler tells apart when it adds a control.
 * The kind decides which parent key is read, whether the control is validated, which defaults it
 * receives and how its index is chosen. ControlApFactory assigns one kind to every control type it
 * can build.
 */
package kd.bos.designer.ai.copilot.engine.handler;

/**
 * 控件类别：决定父容器解析、校验、默认样式与 index 规则。
 */
public enum ControlCategory {

    /** 编辑/展示控件：经 ControlValidation 校验，父容器取 target.parentScope。 */
    WIDGET,

    /** 布局容器/面板：父容器取 extra.parentKey → target.parentScope，并设置默认容器样式。 */
    CONTAINER,

    /** 按钮类控件：父节点按按钮类型解析（工具栏、容器、浮动按钮），index 单独计算。 */
    BUTTON,

    /** 标签控件与标签页：父容器规则同 CONTAINER，默认背景色白色。 */
    TAB
}
