/*
 * Stand-in of the host platform (not part of the product): flat queries on the entity's table (see
 * kd.bos.entity.MainEntityType). Each row holds exactly the selected fields under their literal names;
 * "ref.x" reads x of the referenced object, a bare reference gives its id.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Flat queries.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        MainEntityType type = new MainEntityType(entityName);
        List<String> fields = new ArrayList<>();
        if (selectFields == null || selectFields.isBlank()) {
            type.getProperties().forEach(p -> fields.add(p.getName()));
        } else {
            for (String field : selectFields.split(",")) {
                if (!field.isBlank()) {
                    fields.add(field.trim());
                }
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject obj : type.load(filters)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : fields) {
                Object value = obj.get(field);
                row.put(field, value instanceof DynamicObject ref ? ref.get("id") : value);
            }
            rows.add(DynamicObject.row(type, row));
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !new MainEntityType(entityName).load(filters).isEmpty();
    }
}
