/* Stand-in of the host platform (not part of the product): the kinds of design metadata. */
package kd.bos.metadata.dao;

/**
 * The kind of a design metadata document: a form layout or a data model.
 */
public enum MetaCategory {
    /** A form layout (FormMetadata), table T_META_FORMDESIGN. */
    Form,
    /** A data model (EntityMetadata), table T_META_ENTITYDESIGN. */
    Entity
}
