/*
 * Parameter of plugin registration on a form. Only its TargetType is used so far: script creation
 * uses it to say what the new script plugs into. OPERATION, BASEDATA_CONTROLLER and the two list
 * targets choose the script type and template directly, while the form and bill targets leave the
 * choice to the form's model type (MOBILE_BILL_FORM picks the mobile bill template for a bill
 * model).
 */
package kd.bos.designer.property.plugin;

import java.io.Serializable;

/**
 * 插件注册参数
 */
public class PluginRegistrationParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 插件目标类型
     */
    public enum TargetType {
        /** PC 动态表单 */
        FORM,
        /** PC 单据 */
        BILL_FORM,
        /** PC 列表 */
        LIST_FORM,
        /** 移动单据 */
        MOBILE_BILL_FORM,
        /** 移动列表 */
        MOBILE_LIST_FORM,
        /** 操作 */
        OPERATION,
        /** 基础资料控制 */
        BASEDATA_CONTROLLER
    }
}
