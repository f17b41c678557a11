/*
 * Lists the field data types a requirement field may name. Each constant is spelled as the simple
 * name of the host field class it builds, so the name alone picks the class. Parsing from JSON is
 * lenient: surrounding blanks and letter case are ignored, the "Field" suffix may be left out, and
 * an unknown or blank value gives null, which the caller treats as a text field.
 */
package kd.bos.designer.ai.model.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * 需求字段类型。
 */
public enum FieldDataType {
    TextField,//文本
    LargeTextField,//大文本
    MuliLangTextField,//多语言文本
    IntegerField,//整数
    BigIntField,//长整数
    DecimalField,//小数
    DateField,//日期
    DateTimeField,//日期时间
    CheckBoxField,//复选框
    ComboField,//下拉列表
    RadioField,//单选按钮
    RadioGroupField,//单选按钮组
    PictureField,//图片
    FormulaField,//公式
    StepperField,//步进器
    DateRangeField,//日期范围
    TimeRangeField,//时间范围
    AdminDivisionField,//行政区划
    BasedataField,//基础资料
    MulBasedataField,//多选基础资料
    OrgField,//组织
    UserField,//人员
    MobBasedataField,//移动基础资料
    AssistantField,//辅助资料
    QtyField,//数量
    UnitField,//计量单位
    ExchangeRateField,//汇率
    RefBillField,//引用单据
    ItemClassField,//多类别基础资料
    FlexField,//弹性域
    AddressField,//地址
    CityField,//城市
    MaterielField,//物料
    CustomerField,//客户
    SupplierField,//供应商
    CurrencyField,//币别
    HRAdminOrgField,//HR 行政组织
    HRMulAdminOrgField,//HR 多选行政组织
    HRPositionField,//HR 岗位
    HRMulPositionField,//HR 多选岗位
    GroupField,//分组
    ParentBasedataField,//上级基础资料
    CostCenterField,//成本中心
    ProdcutLineField,//产品线（拼写与字段类名一致）
    ProfitCenterField,//利润中心
    AccountField,//科目
    RequireTypeField,//需求类型
    ;

    /**
     * 宽松解析：忽略首尾空白和大小写，可省略 "Field" 后缀；无法识别时返回 null。
     */
    @JsonCreator
    public static FieldDataType from(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String name = value.trim();
        for (FieldDataType type : values()) {
            if (type.name().equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name + "Field")) {
                return type;
            }
        }
        return null;
    }
}
