/* Stand-in of the host platform's metadata model: TreeSubEntryEntity (not part of the product). */
package kd.bos.metadata.entity;

/**
 * A tree-shaped sub-entry entity.
 */
public class TreeSubEntryEntity extends SubEntryEntity {

    private static final long serialVersionUID = 1L;
}
