/* Stand-in of the host platform (not part of the product): the kinds of logged metadata. */
package kd.bos.metadata.dao;

/**
 * The kind of metadata a log entry is about; its value is what the log row records.
 */
public enum MetaType {
    Form, App;

    /** The value written to the log (T_META_LOG.FMETATYPE). */
    public String getValue() {
        return name();
    }
}
