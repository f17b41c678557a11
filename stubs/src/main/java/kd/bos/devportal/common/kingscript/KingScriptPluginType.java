/* Stand-in of the host platform (not part of the product): the kinds of script plugins. */
package kd.bos.devportal.common.kingscript;

/** The kinds of script plugins; the value is what a script record stores as its type. */
public enum KingScriptPluginType {
    FORM_PLUGIN("formplugin"),
    BILL_PLUGIN("billplugin"),
    LIST_PLUGIN("listplugin"),
    OPERATE_PLUGIN("operateplugin"),
    BASE_DATA_CONTROLLER("basedatacontroller");

    private final String value;

    KingScriptPluginType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
