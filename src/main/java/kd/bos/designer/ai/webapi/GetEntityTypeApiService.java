/*
 * Serves three GET endpoints under the /ai-meta mapping that return runtime entity metadata as
 * text wrapped in CustomApiResult. getEntityType and getEntityOperate share one flow: reject an
 * over-long entityId, default cache to true and appId to "bos", then either read the local
 * EntityMetadataCache or dispatch to the chosen app's MetadataService. Both map a KDException to
 * its own error code and any other exception to "500". getIsv queries the meta database directly
 * for a form's ISV. The class keeps no state beyond constants, so calls may come in any order.
 */
package kd.bos.designer.ai.webapi;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.web.DispatchServiceHelper;

@ApiController(value = "devportal", desc = "运行时元数据API")
@ApiMapping(value = "/ai-meta")
public class GetEntityTypeApiService implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Remote service name that every DispatchServiceHelper call in this class targets; only the
	 * method name varies.
	 */
	private static final String METADATA_SERVICE = "MetadataService";

	@ApiGetMapping(value = "/getEntityType", desc = "获取实体类型元数据")
    public CustomApiResult<@ApiResponseBody("实体类型元数据") String> getEntityType(@ApiParam(value = "实体ID", required = true) String entityId,
                                                                                    @ApiParam(value = "是否从缓存读取") Boolean cache,
                                                                                    @ApiParam(value = "应用ID") String appId) {
        // A null entityId passes this check, and only its length is limited. A 37-character id
        // returns PARAM_ERROR before any lookup.
        if (entityId != null && entityId.length() > 36) {
            return CustomApiResult.fail("PARAM_ERROR", ResManager.loadKDString("entityId不能超过36个字符。", "GetEntityTypeApiService_0", "bos-designer-ai", new Object[0]));
        }

        // A missing cache flag means a cached read; only an explicit false takes the
        // loadEntityMeta path.
        cache = cache == null ? true : cache;
        // An empty or null appId routes the dispatch to "bos". A whitespace-only appId is not
        // empty and is passed through unchanged.
        String appIdUse = StringUtils.isNotEmpty(appId) ? appId : "bos";

        try {
            String result;
            if (Boolean.TRUE.equals(cache)) {
                // The dispatched result is cast to String. A non-String return throws
                // ClassCastException, which the generic catch turns into a "500" result.
                result = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appIdUse, METADATA_SERVICE, "loadEntityMetaFromCache", new Object[]{entityId});
            } else {
                result = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appIdUse, METADATA_SERVICE, "loadEntityMeta", new Object[]{entityId});
            }
            return CustomApiResult.success(result);
        } catch (KDException ex) {
            // The error code is used only when it is present and not blank; otherwise the generic
            // META_QUERY_FAIL code is reported.
            String code = ex.getErrorCode() != null && StringUtils.isNotBlank(ex.getErrorCode().getCode())
                    ? ex.getErrorCode().getCode()
                    : "META_QUERY_FAIL";
            // The message falls back to the exception's class name, so the failure text is never
            // null.
            String msg = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
            return CustomApiResult.fail(code, msg);
        } catch (Exception ex) {
            return CustomApiResult.fail("500", ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
        }
    }

    @ApiGetMapping(value = "/getEntityOperate", desc = "获取实体操作元数据")
    public CustomApiResult<@ApiResponseBody("实体操作元数据") String> getEntityOperate(@ApiParam(value = "实体ID", required = true) String entityId,
                                                                                    @ApiParam(value = "操作键") String operKey,
                                                                                    @ApiParam(value = "是否从缓存读取") Boolean cache,
                                                                                    @ApiParam(value = "应用ID") String appId) {
        if (entityId != null && entityId.length() > 36) {
            return CustomApiResult.fail("PARAM_ERROR", ResManager.loadKDString("entityId不能超过36个字符。", "GetEntityTypeApiService_0", "bos-designer-ai", new Object[0]));
        }

        cache = cache == null ? true : cache;
        String appIdUse = StringUtils.isNotEmpty(appId) ? appId : "bos";

        try {
            String result;
            if (Boolean.TRUE.equals(cache)) {
                // The cached branch serializes locally and never uses appIdUse. A blank operKey
                // loads all operations, a non-blank one loads a single operation.
                if (StringUtils.isBlank(operKey)) {
                    result = SerializationUtils.toJsonString(EntityMetadataCache.getDataEntityOperate(entityId));
                } else {
                    result = SerializationUtils.toJsonString(EntityMetadataCache.getDataEntityOperate(entityId, operKey));
                }
            } else {
                // The branch test is the reverse of the cached one (isNotBlank here), but it gives
                // the same split: a single operation is returned by the service as a String.
                if (StringUtils.isNotBlank(operKey)) {
                    result = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appIdUse, METADATA_SERVICE,
                        "loadEntityOperationMeta", new Object[]{entityId, operKey});
                } else {
                    // The all-operations result is not cast. Instead fastjson encodes whatever
                    // object the service returns, so this path always yields JSON text even for
                    // non-String results.
                    result = JSON.toJSONString((DispatchServiceHelper.invokeBOSServiceByAppId(appIdUse, METADATA_SERVICE, "loadEntityAllOperationMeta", new Object[]{entityId})));
                }
            }
            return CustomApiResult.success(result);
        } catch (KDException ex) {
            String code = ex.getErrorCode() != null && StringUtils.isNotBlank(ex.getErrorCode().getCode())
                    ? ex.getErrorCode().getCode()
                    : "META_QUERY_FAIL";
            String msg = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
            return CustomApiResult.fail(code, msg);
        } catch (Exception ex) {
            return CustomApiResult.fail("500", ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName());
        }
    }

    @ApiGetMapping(value = "/getIsv", desc = "获取元数据所属ISV")
    public CustomApiResult<@ApiResponseBody("ISV标识") String> getIsv(@ApiParam(value = "表单编号", required = true) String formNumber) {
        // Unlike the entity endpoints, a blank form number is rejected here rather than passed on.
        if (StringUtils.isBlank(formNumber)) {
            return CustomApiResult.fail("PARAM_ERROR", ResManager.loadKDString("表单编号不能为空。", "GetEntityTypeApiService_1", "bos-designer-ai", new Object[0]));
        }
        // The form number is bound as a VARCHAR parameter, not concatenated into the SQL text.
        String sql = "select fisv from t_meta_formdesign where fnumber = ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter("FNUMBER", Types.VARCHAR, formNumber);
        String isv = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet resultSet) throws Exception {
                // Only the first matching row is read. When no row matches, the handler returns
                // null and the endpoint still reports success with null data.
                if (resultSet.next()) {
                    return resultSet.getString("fisv");
                }
                return null;
            }
        });
        return CustomApiResult.success(isv);
    }

}
