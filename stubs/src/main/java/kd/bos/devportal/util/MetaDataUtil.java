/* Stand-in of the host platform (not part of the product): saves page content into the metadata store. */
package kd.bos.devportal.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;

/**
 * Saves page content, as DevportalUtil.createNewPage gives it, into the metadata store.
 */
public class MetaDataUtil {

    /** Saves the page's "metadata" through MetadataWriter; the writer's result map. */
    public Map<String, Object> save(Map<String, Object> pageContent) {
        Object meta = pageContent == null ? null : pageContent.get("metadata");
        if (!(meta instanceof AbstractMetadata page)) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("success", Boolean.FALSE);
            result.put("message", "页面内容中没有元数据。");
            return result;
        }
        return new MetadataWriter(page.getModelType()).save(new AbstractMetadata[] {page});
    }
}
