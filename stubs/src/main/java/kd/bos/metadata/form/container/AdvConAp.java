/* Stand-in of the host platform's metadata model: AdvConAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * An advanced container: holds a child panel and a toolbar (the frame of an entry grid).
 */
public class AdvConAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;
}
