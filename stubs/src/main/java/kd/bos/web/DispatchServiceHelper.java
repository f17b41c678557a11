/*
 * Stand-in of the host platform (not part of the product): calls a service of an app. Every app
 * shares the one metadata store, so the app id only names the caller's target. The one service
 * is "MetadataService", answering from the stored metadata (kd.bos.standin.MetadataViews):
 *   loadEntityMetaFromCache(entity), loadEntityMeta(entity)  JSON text of the entity view
 *   loadEntityOperationMeta(entity, operKey)                 JSON text of one operation
 *   loadEntityAllOperationMeta(entity)                       the list of operation maps
 *   loadFormConfig(form), getControls(form)                  JSON text; null for an unknown form
 * Entities and forms are named by number or id. An unknown entity or operation, service or method
 * gives a KDException with an error code.
 */
package kd.bos.web;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.standin.MetadataViews;

/**
 * Service dispatch.
 */
public class DispatchServiceHelper {

    public static Object invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object... args) {
        if (!"MetadataService".equals(serviceName)) {
            throw new KDException(new ErrorCode("SERVICE_NOT_FOUND", "服务不存在：" + serviceName));
        }
        String first = arg(args, 0);
        switch (String.valueOf(methodName)) {
            case "loadEntityMetaFromCache":
            case "loadEntityMeta":
                return SerializationUtils.toJsonString(MetadataViews.entityView(MetadataViews.requireEntity(first)));
            case "loadEntityOperationMeta":
                return SerializationUtils.toJsonString(
                        MetadataViews.requireOperation(MetadataViews.requireEntity(first), arg(args, 1)));
            case "loadEntityAllOperationMeta":
                return MetadataViews.operations(MetadataViews.requireEntity(first));
            case "loadFormConfig": {
                FormMetadata form = MetadataViews.form(first);
                return form == null ? null : SerializationUtils.toJsonString(MetadataViews.formConfig(form));
            }
            case "getControls": {
                FormMetadata form = MetadataViews.form(first);
                return form == null ? null : SerializationUtils.toJsonString(MetadataViews.controls(form));
            }
            default:
                throw new KDException(new ErrorCode("METHOD_NOT_FOUND", serviceName + " 没有方法：" + methodName));
        }
    }

    private static String arg(Object[] args, int i) {
        return args == null || args.length <= i || args[i] == null ? null : args[i].toString();
    }
}
