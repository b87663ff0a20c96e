// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Queries flat rows: one per matching bill, holding each listed field ("a.b as c" is read from
 * the path a.b and kept as c); a reference becomes its id.
 */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entity));
        // One row per bill, where the platform returns one row per entry row for entry fields.
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, fields, filters)) {
            DynamicObject row = rows.addNew();
            for (String field : fields.split(",")) {
                String[] pathAndName = field.trim().split("\\s+as\\s+");
                Object value = bill.get(pathAndName[0]);
                row.set(pathAndName[pathAndName.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entity, "id", filters).length > 0;
    }
}
