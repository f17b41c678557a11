/*
 * Stand-in of the host platform (not part of the product): deletes data objects of an entity type by
 * primary key.
 */
package kd.bos.servicehelper.operation;

import kd.bos.entity.MainEntityType;

/**
 * Deletion of data objects.
 */
public class DeleteServiceHelper {

    public static void delete(MainEntityType type, Object[] pks) {
        type.delete(pks);
    }
}
