/*
 * Stand-in of the host platform (not part of the product): loads full data objects from the entity's
 * table (see kd.bos.entity.MainEntityType). Select lists are not needed: whole objects are loaded.
 * There is no cache: the FromCache variants load. Missing objects give null, load an empty array.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Loading of data objects.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new MainEntityType(entityName));
    }

    public static DynamicObject loadSingle(String entityName, String selectProps, QFilter[] filters) {
        List<DynamicObject> found = new MainEntityType(entityName).load(filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return new MainEntityType(entityName).loadById(pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProps) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProps) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProps, QFilter[] filters) {
        return new MainEntityType(entityName).load(filters).toArray(new DynamicObject[0]);
    }
}
