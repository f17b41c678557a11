/* Stand-in of the host platform (not part of the product): the kinds of metadata log entries. */
package kd.bos.metadata.dao;

/**
 * The kind of a metadata log entry; its value is what the log row records.
 */
public enum MetaLogType {
    AppSave, AppDelete, Deploy, FormDesign, AppMenuSave, AppMenuDelete;

    /** The value written to the log (T_META_LOG.FLOGTYPE). */
    public String getValue() {
        return name();
    }
}
