/*
 * Stand-in of the host platform (not part of the product): hands out the platform services the
 * designer asks for; here only the metadata log service, which writes rows of T_META_LOG.
 */
package kd.bos.service;

import kd.bos.context.RequestContext;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.standin.StandIn;

/**
 * Service lookup.
 */
public class ServiceFactory {

    private static final MetadataLogService METADATA_LOG = new MetadataLogService() {
        @Override
        public void addMetaLog(String formId, String formNumber, String logType, long logId, String metaType) {
            write(logId, formId, formNumber, logType, metaType);
        }

        @Override
        public void addAppMetaLog(String appId, String logType, long logId, String metaType) {
            write(logId, appId, null, logType, metaType);
        }

        private void write(long logId, String metaId, String number, String logType, String metaType) {
            StandIn.update("insert into T_META_LOG (FID, FMETAID, FNUMBER, FLOGTYPE, FMETATYPE, FUSERID)"
                    + " values (?, ?, ?, ?, ?, ?)", logId, metaId, number, logType, metaType,
                    RequestContext.get().getUserId());
        }
    };

    /** The service of this type; unknown types are refused. */
    public static <T> T getService(Class<T> type) {
        if (type == MetadataLogService.class) {
            return type.cast(METADATA_LOG);
        }
        throw new IllegalArgumentException("no stand-in service " + type.getName());
    }
}
