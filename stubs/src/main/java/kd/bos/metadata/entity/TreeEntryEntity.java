/* Stand-in of the host platform's metadata model: TreeEntryEntity (not part of the product). */
package kd.bos.metadata.entity;

/**
 * A tree-shaped entry entity.
 */
public class TreeEntryEntity extends EntryEntity {

    private static final long serialVersionUID = 1L;
}
