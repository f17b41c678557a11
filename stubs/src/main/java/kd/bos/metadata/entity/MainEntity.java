/* Stand-in of the host platform's metadata model: MainEntity (not part of the product). */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.operation.Operation;

/**
 * The main (root) entity of a data model; it holds the model's operations.
 */
public class MainEntity extends Entity<Object, Object> {

    private static final long serialVersionUID = 1L;

    private final List<Operation> operations = new ArrayList<>();
    private String mainOrg;

    /** The operations of the model; the same live list on every call. */
    public List<Operation> getOperations() {
        return operations;
    }

    /** The id of the main organization field. */
    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }
}
