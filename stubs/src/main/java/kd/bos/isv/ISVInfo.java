/* Stand-in of the host platform (not part of the product): the registered developer (ISV) of the data center. */
package kd.bos.isv;

/**
 * A developer (ISV); a blank id means none is registered.
 */
public class ISVInfo {

    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    /** The developer code. */
    public String getId() {
        return id;
    }
}
