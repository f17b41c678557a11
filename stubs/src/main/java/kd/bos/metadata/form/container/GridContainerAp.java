/* Stand-in of the host platform's metadata model: GridContainerAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * A container that lays its children out in a grid.
 */
public class GridContainerAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;
}
