/* Stand-in of the host platform's metadata model: EntryFieldAp (not part of the product). */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column control of an entry grid or a report list.
 */
public class EntryFieldAp extends FieldAp {

    private static final long serialVersionUID = 1L;

    private int summary;
    private String dataSourceField;
    private boolean freeze;
    private boolean hidden;
    private String tableHeaderCellBackColor;
    private String fieldType;
    private String entityId;
    private String displayProp;
    private String currencyField;
    private String measureUnitField;
    private String formula;
    private String orgFuncs;
    private String format;
    private int scale;
    private boolean zeroShow;
    private boolean noDisplayScaleZero;
    private String refOrg;
    private boolean hyperlink;
    private Map<String, Object> style;

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    public String getDataSourceField() {
        return dataSourceField;
    }

    public void setDataSourceField(String dataSourceField) {
        this.dataSourceField = dataSourceField;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTableHeaderCellBackColor() {
        return tableHeaderCellBackColor;
    }

    public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
        this.tableHeaderCellBackColor = tableHeaderCellBackColor;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getCurrencyField() {
        return currencyField;
    }

    public void setCurrencyField(String currencyField) {
        this.currencyField = currencyField;
    }

    public String getMeasureUnitField() {
        return measureUnitField;
    }

    public void setMeasureUnitField(String measureUnitField) {
        this.measureUnitField = measureUnitField;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getOrgFuncs() {
        return orgFuncs;
    }

    public void setOrgFuncs(String orgFuncs) {
        this.orgFuncs = orgFuncs;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    public String getRefOrg() {
        return refOrg;
    }

    public void setRefOrg(String refOrg) {
        this.refOrg = refOrg;
    }

    public boolean isHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    public Map<String, Object> getStyle() {
        return style;
    }

    public void setStyle(Map<String, Object> style) {
        this.style = style == null ? null : new LinkedHashMap<>(style);
    }
}
