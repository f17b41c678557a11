/*
 * Stand-in of the host platform (not part of the product): the metadata log service, reached
 * through ServiceFactory; each call writes one row of T_META_LOG.
 */
package kd.bos.service.metadata;

/**
 * Writes metadata log entries.
 */
public interface MetadataLogService {

    /** Logs a change of a form (metaType "Form"). */
    void addMetaLog(String formId, String formNumber, String logType, long logId, String metaType);

    /** Logs a change of an app (metaType "App"). */
    void addAppMetaLog(String appId, String logType, long logId, String metaType);
}
