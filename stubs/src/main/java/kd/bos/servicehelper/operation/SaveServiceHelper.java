/*
 * Stand-in of the host platform (not part of the product): saves data objects into their entity's
 * table, inserting or updating by id (see kd.bos.entity.MainEntityType.save).
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Saving of data objects.
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] objs) {
        if (objs != null) {
            for (DynamicObject obj : objs) {
                if (obj != null) {
                    obj.getDataEntityType().save(obj);
                }
            }
        }
    }
}
