/* Stand-in of the host platform's metadata model: FormRule (not part of the product). */
package kd.bos.metadata.form.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A rule of a form: a form (UI) rule or a business rule, told apart by its rule type. When its
 * optional pre-condition holds (evaluated when the trigger fields change, or always when there are
 * none) the true actions run, otherwise the false actions. Each action is a map with the keys
 * ActionType, Expression, Description and Fields (a list of {"Id": fieldKey}).
 */
public class FormRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String ruleType;
    private String preDescription;
    private String description;
    private String preCondition;
    private String triggerField;
    private List<Map<String, Object>> trueActions = new ArrayList<>();
    private List<Map<String, Object>> falseActions = new ArrayList<>();
    private boolean enabled = true;
    private String mountPoint;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** "formRule" or "bizRule". */
    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    /** The short description the designer shows for the rule. */
    public String getPreDescription() {
        return preDescription;
    }

    public void setPreDescription(String preDescription) {
        this.preDescription = preDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The condition expression; blank means always true. */
    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    /** The keys of the trigger fields, comma separated; blank when there are none. */
    public String getTriggerField() {
        return triggerField;
    }

    public void setTriggerField(String triggerField) {
        this.triggerField = triggerField;
    }

    public List<Map<String, Object>> getTrueActions() {
        return trueActions;
    }

    public void setTrueActions(List<Map<String, Object>> trueActions) {
        this.trueActions = trueActions;
    }

    public List<Map<String, Object>> getFalseActions() {
        return falseActions;
    }

    public void setFalseActions(List<Map<String, Object>> falseActions) {
        this.falseActions = falseActions;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Where the rule is mounted, as given; blank for the form itself. */
    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }
}
