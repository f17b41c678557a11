/* Stand-in of the host platform's metadata model: OrgField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An organization field.
 */
public class OrgField extends BasedataField {

    private static final long serialVersionUID = 1L;

    private String orgViewScheme;
    private Map<String, Object> orgRelation;

    public String getOrgViewScheme() {
        return orgViewScheme;
    }

    public void setOrgViewScheme(String orgViewScheme) {
        this.orgViewScheme = orgViewScheme;
    }

    public Map<String, Object> getOrgRelation() {
        return orgRelation;
    }

    public void setOrgRelation(Map<String, Object> orgRelation) {
        this.orgRelation = orgRelation == null ? null : new LinkedHashMap<>(orgRelation);
    }
}
