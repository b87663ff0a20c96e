// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Loads whole bills from the store; the field list is not needed.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        // Whole bills load; the platform loads only the listed fields.
        return DataStore.load(entity).stream()
                .filter(bill -> Arrays.stream(filters).allMatch(filter -> filter.test(bill)))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return Arrays.stream(ids).map(id -> loadSingle(id, type)).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object id, String entity) {
        return DataStore.load(entity, id);
    }

    public static DynamicObject loadSingle(Object id, DynamicObjectType type) {
        return DataStore.load(type.getName(), id);
    }
}
