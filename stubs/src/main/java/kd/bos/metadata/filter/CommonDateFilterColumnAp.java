/* Stand-in of the host platform's metadata model: CommonDateFilterColumnAp (not part of the product). */
package kd.bos.metadata.filter;

/**
 * A date column of a common filter panel.
 */
public class CommonDateFilterColumnAp extends CommonFilterColumnAp {

    private static final long serialVersionUID = 1L;

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
