/* Stand-in of the host platform's metadata model: FormAp (not part of the product). */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The root control of a form layout.
 */
public class FormAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private String defaultPageSetting;
    private String userOption;
    private List<Object> formVariable;
    private List<Object> jsPlugins;
    private String listUserOption;
    private String listOpenLayoutBill;
    private Map<String, Object> tabLayout;

    public String getDefaultPageSetting() {
        return defaultPageSetting;
    }

    public void setDefaultPageSetting(String defaultPageSetting) {
        this.defaultPageSetting = defaultPageSetting;
    }

    public String getUserOption() {
        return userOption;
    }

    public void setUserOption(String userOption) {
        this.userOption = userOption;
    }

    public List<Object> getFormVariable() {
        return formVariable;
    }

    public void setFormVariable(List<Object> formVariable) {
        this.formVariable = formVariable == null ? null : new ArrayList<>(formVariable);
    }

    public List<Object> getJSPlugins() {
        return jsPlugins;
    }

    public void setJSPlugins(List<Object> jsPlugins) {
        this.jsPlugins = jsPlugins == null ? null : new ArrayList<>(jsPlugins);
    }

    public String getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(String listUserOption) {
        this.listUserOption = listUserOption;
    }

    public String getListOpenLayoutBill() {
        return listOpenLayoutBill;
    }

    public void setListOpenLayoutBill(String listOpenLayoutBill) {
        this.listOpenLayoutBill = listOpenLayoutBill;
    }

    public Map<String, Object> getTabLayout() {
        return tabLayout;
    }

    public void setTabLayout(Map<String, Object> tabLayout) {
        this.tabLayout = tabLayout == null ? null : new LinkedHashMap<>(tabLayout);
    }
}
