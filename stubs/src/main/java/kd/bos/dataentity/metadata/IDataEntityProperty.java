/*
 * Stand-in of the host platform (not part of the product): one declared property of a data entity
 * type (see kd.bos.entity.MainEntityType for how properties map onto table columns).
 */
package kd.bos.dataentity.metadata;

/**
 * A property of an entity type.
 */
public interface IDataEntityProperty {

    /** The property name, e.g. "number" or "bizcloud". */
    String getName();

    /** This property's value on the given DynamicObject (a reference gives the referenced object). */
    Object getValue(Object dataEntity);
}
