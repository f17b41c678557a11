/*
 * Lists the entity kinds as plain constants with no fields or behaviour; the form-level kinds come
 * first, followed by the entry-table kinds and the single-row kind.
 */
package kd.bos.designer.ai.model.enums;

public enum EntityType {
    BillEntity,//单据
    BaseEntity,//基础资料
    MainEntity,//主动态表单
    ReportEntity,//报表
    QueryEntity,//查询
    ReportQueryEntity,
    ParameterEntity,//参数
    KMEntity,//知识地图
    BalanceEntity,//账务
    LogBillEntity,//日志
    WideTableBillEntity,// 宽表开发-交易表
    WideTableBaseEntity,// 宽表开发-基础表
    EntryEntity,// 分录
    SubEntryEntity,// 子/头分录
    TreeEntryEntity,// 树形分录
    TreeSubEntryEntity,// 树形子分录
    SingleRowEntity, //单例实体
}
