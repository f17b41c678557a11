/* Stand-in of the host platform's metadata model: Field (not part of the product). */
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * A field of the data model: its physical column, whether it must be filled in, its position among
 * its parent's fields, and the data model it belongs to.
 *
 * @param <T> the field's type parameter on the host platform
 */
public abstract class Field<T> extends EntityItem<T> {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private boolean mustInput;
    private int index;
    private EntityMetadata entityMetadata;
    private Map<String, Object> features;
    private Map<String, Object> mustInputCondition;
    private Map<String, Object> compareTypeConfig;
    private Map<String, Object> instantSync;
    private Map<String, Object> tipsSetting;
    private Map<String, Object> defValueDesign;
    private List<Object> statusItems;
    private Map<String, Object> selectableRange;
    private String summaryToField;
    private String zoneField;

    /** The physical column of the field. */
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The position of the field among its parent's fields. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Links the field back to the data model it belongs to. */
    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public Map<String, Object> getFeatures() {
        return features;
    }

    public void setFeatures(Map<String, Object> features) {
        this.features = features == null ? null : new LinkedHashMap<>(features);
    }

    public Map<String, Object> getMustInputCondition() {
        return mustInputCondition;
    }

    public void setMustInputCondition(Map<String, Object> mustInputCondition) {
        this.mustInputCondition = mustInputCondition == null ? null : new LinkedHashMap<>(mustInputCondition);
    }

    public Map<String, Object> getCompareTypeConfig() {
        return compareTypeConfig;
    }

    public void setCompareTypeConfig(Map<String, Object> compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig == null ? null : new LinkedHashMap<>(compareTypeConfig);
    }

    public Map<String, Object> getInstantSync() {
        return instantSync;
    }

    public void setInstantSync(Map<String, Object> instantSync) {
        this.instantSync = instantSync == null ? null : new LinkedHashMap<>(instantSync);
    }

    public Map<String, Object> getTipsSetting() {
        return tipsSetting;
    }

    public void setTipsSetting(Map<String, Object> tipsSetting) {
        this.tipsSetting = tipsSetting == null ? null : new LinkedHashMap<>(tipsSetting);
    }

    public Map<String, Object> getDefValueDesign() {
        return defValueDesign;
    }

    public void setDefValueDesign(Map<String, Object> defValueDesign) {
        this.defValueDesign = defValueDesign == null ? null : new LinkedHashMap<>(defValueDesign);
    }

    public List<Object> getStatusItems() {
        return statusItems;
    }

    public void setStatusItems(List<Object> statusItems) {
        this.statusItems = statusItems == null ? null : new ArrayList<>(statusItems);
    }

    public Map<String, Object> getSelectableRange() {
        return selectableRange;
    }

    public void setSelectableRange(Map<String, Object> selectableRange) {
        this.selectableRange = selectableRange == null ? null : new LinkedHashMap<>(selectableRange);
    }

    public String getSummaryToField() {
        return summaryToField;
    }

    public void setSummaryToField(String summaryToField) {
        this.summaryToField = summaryToField;
    }

    public String getZoneField() {
        return zoneField;
    }

    public void setZoneField(String zoneField) {
        this.zoneField = zoneField;
    }
}
