/* Stand-in of the host platform's metadata model: OrgListAp (not part of the product). */
package kd.bos.metadata.list;

import kd.bos.metadata.form.ControlAp;

/**
 * A list control of organizations.
 */
public class OrgListAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;
}
