/* Stand-in of the host platform's metadata model: MulBasedataField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.entity.commonfield.Field;

/**
 * A multi-select reference to a base data entity; the selected rows are kept in their own table.
 */
public class MulBasedataField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String baseEntityId;
    private String tableName;
    private Map<String, Object> filter;
    private List<Object> conditionalFilterRule;
    private String refProps;
    private String editSearchProp;
    private String refLayout;
    private String refDisplayProp;
    private String displayProp;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Map<String, Object> getFilter() {
        return filter;
    }

    public void setFilter(Map<String, Object> filter) {
        this.filter = filter == null ? null : new LinkedHashMap<>(filter);
    }

    public List<Object> getConditionalFilterRule() {
        return conditionalFilterRule;
    }

    public void setConditionalFilterRule(List<Object> conditionalFilterRule) {
        this.conditionalFilterRule = conditionalFilterRule == null ? null : new ArrayList<>(conditionalFilterRule);
    }

    public String getRefProps() {
        return refProps;
    }

    public void setRefProps(String refProps) {
        this.refProps = refProps;
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    public String getRefLayout() {
        return refLayout;
    }

    public void setRefLayout(String refLayout) {
        this.refLayout = refLayout;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getRefDisplayProp() {
        return refDisplayProp;
    }

    public void setRefDisplayProp(String refDisplayProp) {
        this.refDisplayProp = refDisplayProp;
    }
}
