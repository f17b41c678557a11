/*
 * Stand-in of the host platform (not part of the product): the runtime entity metadata, computed
 * from the stored design metadata (kd.bos.standin.MetadataViews). An unknown entity or operation
 * gives a KDException with code META_NOT_FOUND or OPERATION_NOT_FOUND.
 */
package kd.bos.entity;

import kd.bos.standin.MetadataViews;

/**
 * Entity metadata lookups.
 */
public class EntityMetadataCache {

    /** All operations of the entity (number or id): a list of maps. */
    public static Object getDataEntityOperate(String entityId) {
        return MetadataViews.operations(MetadataViews.requireEntity(entityId));
    }

    /** One operation of the entity: a map of id, key, name, operationType and parameter. */
    public static Object getDataEntityOperate(String entityId, String operKey) {
        return MetadataViews.requireOperation(MetadataViews.requireEntity(entityId), operKey);
    }

    /** The data entity type of the entity name. */
    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
