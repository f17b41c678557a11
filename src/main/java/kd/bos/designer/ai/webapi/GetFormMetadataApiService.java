/*
 * Serves five GET endpoints under /ai-meta that return form and list metadata as text. Each one
 * trims formId and rejects a blank value or one over 36 characters with "400". getFormConfig and
 * getControl dispatch to the MetadataService of appId, defaulting to "bos". getFormMetadata reads
 * runtime metadata through MetadataDao and returns its diff XML. The two list endpoints read
 * FormMetadataCache and serialize the result to JSON. Any exception during the fetch becomes a
 * "500" result carrying the message or the class name.
 */
package kd.bos.designer.ai.webapi;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.web.DispatchServiceHelper;

@ApiController(value = "devportal", desc = "开发门户-表单元数据（表单/列表配置与元数据）")
@ApiMapping(value = "/ai-meta")
public class GetFormMetadataApiService implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These constants are the remote service name and the method names passed to
	 * DispatchServiceHelper by getFormConfig and getControl.
	 */
	private static final String SVC_METADATA = "MetadataService";
	private static final String M_LOAD_FORM_CONFIG = "loadFormConfig";
	private static final String M_GET_CONTROLS = "getControls";

	@ApiGetMapping(value = "/getFormConfig", desc = "获取表单配置 loadFormConfig")
	public CustomApiResult<@ApiResponseBody("表单配置 JSON 文本")String> getFormConfig(
			@ApiParam(value = "表单 formId", required = true) String formId ,
			@ApiParam(value = "应用编码，不传时默认 bos") String appId ) {
		
		// Trimming happens before both checks, so the 36-character limit applies to the trimmed
		// id. For example, "  abc  " becomes "abc", and a whitespace-only id is rejected as blank.
		String formIdTrim = StringUtils.trim(formId);
		if (StringUtils.isBlank(formIdTrim)) {
			return CustomApiResult.fail("400", "formId is null" );
		}
		if (formIdTrim.length() > 36) {
			return CustomApiResult.fail("400", "formId cannot be longer than 36 characters" );
		}

		
		// appId is trimmed too, so a null, empty or whitespace-only value falls back to "bos".
		String appIdUse = StringUtils.trim(appId);
		if (StringUtils.isBlank(appIdUse)) {
			appIdUse = "bos";
		}

		try {
			
			Object raw = DispatchServiceHelper.invokeBOSServiceByAppId(
					appIdUse, SVC_METADATA, M_LOAD_FORM_CONFIG,
					new Object[]{formIdTrim} 
					);
			// A null service result becomes an empty string. Text results are passed through as
			// text, and any other object is rendered with String.valueOf, so success always
			// carries a non-null string.
			String payload = raw == null ? "" : (raw instanceof CharSequence ? raw.toString() : String.valueOf(raw));
			return CustomApiResult.success( payload);
		} catch (Exception e) {
			return CustomApiResult.fail("500", e.getMessage() != null ? e.getMessage() : e.getClass().getName());
		}
	}

	
	@ApiGetMapping(value = "/getControl", desc = "获取表单控件元数据 getControls")
	public CustomApiResult<@ApiResponseBody("控件元数据 JSON 文本")String> getControl(
			@ApiParam(value = "表单 formId", required = true) String formId ,
			@ApiParam(value = "应用编码，不传时默认 bos") String appId ) {
		
		
		String formIdTrim = StringUtils.trim(formId);
		if (StringUtils.isBlank(formIdTrim)) {
			return CustomApiResult.fail("400", "formId is null" );
		}
		if (formIdTrim.length() > 36) {
			return CustomApiResult.fail("400", "formId cannot be longer than 36 characters" );
		}

		
		String appIdUse = StringUtils.trim(appId);
		if (StringUtils.isBlank(appIdUse)) {
			appIdUse = "bos";
		}

		try {
			
			Object raw = DispatchServiceHelper.invokeBOSServiceByAppId(
					appIdUse, SVC_METADATA, M_GET_CONTROLS,
					new Object[]{formIdTrim} 
					);
			// The same null-to-empty-string conversion is applied here to the getControls result.
			String payload = raw == null ? "" : (raw instanceof CharSequence ? raw.toString() : String.valueOf(raw));
			
			return CustomApiResult.success( payload);
		} catch (Exception e) {
			return CustomApiResult.fail("500", e.getMessage() != null ? e.getMessage() : e.getClass().getName());
		}
	}

	
	@ApiGetMapping(value = "/getFormMetadata", desc = "获取表单元数据 getFormMetadata")
	public CustomApiResult<@ApiResponseBody("表单元数据 JSON 文本")String> getFormMetadata(
			@ApiParam(value = "表单 formId", required = true) String formId ,
			@ApiParam(value = "应用编码（保留兼容，内联实现忽略）") String appId ) {
		String formIdTrim = StringUtils.trim(formId);
		if (StringUtils.isBlank(formIdTrim)) {
			return CustomApiResult.fail("400", "formId is null" );
		}
		if (formIdTrim.length() > 36) {
			return CustomApiResult.fail("400", "formId cannot be longer than 36 characters" );
		}
		try {
			// appId is ignored on this path. The form number is first resolved to a metadata id
			// within the Form category.
			String id = MetadataDao.getIdByNumber(formIdTrim, MetaCategory.Form);
			// If the lookup yields null metadata, the next line's getModelType throws
			// NullPointerException, which the catch turns into a "500" result.
			AbstractMetadata metadata = MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
			MetadataSerializer serializer = new MetadataSerializer(metadata.getModelType());
			// The serializer is built from the metadata's own model type. Its diff XML output,
			// produced with null and false as the remaining arguments, is the returned payload.
			return CustomApiResult.success(serializer.buildDiffXml(metadata, null, false));
		} catch (Exception e) {
			return CustomApiResult.fail("500", e.getMessage() != null ? e.getMessage() : e.getClass().getName());
		}
	}

	
	@ApiGetMapping(value = "/getListFormConfig", desc = "获取列表表单配置 getListFormConfig")
	public CustomApiResult<@ApiResponseBody("列表 FormConfig JSON 文本")String> getListFormConfig(
			@ApiParam(value = "单据/列表所在表单 formId", required = true) String formId ) {
		String formIdTrim = StringUtils.trim(formId);
		if (StringUtils.isBlank(formIdTrim)) {
			return CustomApiResult.fail("400", "formId is null" );
		}
		if (formIdTrim.length() > 36) {
			return CustomApiResult.fail("400", "formId cannot be longer than 36 characters" );
		}
		try {
			// The list form config comes from the local cache, not a dispatched service. A null
			// result becomes an empty string, and any other value is serialized to JSON.
			Object raw = FormMetadataCache.getListFormConfig(formIdTrim);
			String payload = raw == null ? "" : SerializationUtils.toJsonString(raw);
			return CustomApiResult.success( payload);
		} catch (Exception e) {
			return CustomApiResult.fail("500", e.getMessage() != null ? e.getMessage() : e.getClass().getName());
		}
	}

	
	@ApiGetMapping(value = "/getListMeta", desc = "获取列表元数据 getListMeta")
	public CustomApiResult<@ApiResponseBody("列表元数据 JSON 文本")String> getListMeta(
			@ApiParam(value = "单据/列表所在表单 formId", required = true) String formId ) {
		
		String formIdTrim = StringUtils.trim(formId);
		if (StringUtils.isBlank(formIdTrim)) {
			return CustomApiResult.fail("400", "formId is null" );
		}
		if (formIdTrim.length() > 36) {
			return CustomApiResult.fail("400", "formId cannot be longer than 36 characters" );
		}
		try {
			
			// List metadata is read from the same cache, with the same rule that null becomes an
			// empty string.
			Object raw = FormMetadataCache.getListMeta(formIdTrim);
			String payload = raw == null ? "" : SerializationUtils.toJsonString(raw);
			
			return CustomApiResult.success( payload);
		} catch (Exception e) {
			return CustomApiResult.fail("500", e.getMessage() != null ? e.getMessage() : e.getClass().getName());
		}
	}

}
