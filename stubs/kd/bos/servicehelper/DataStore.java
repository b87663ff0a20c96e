// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The stand-in's store of bills: one map per entity name, in memory. It saves and gives out
 * deep copies, so a change is seen by a later load only once saved.
 */
public class DataStore {
    private static final Map<String, Map<String, DynamicObject>> BILLS = new HashMap<>();
    private static long lastId;

    /**
     * A value as filters and ids compare it: a reference by its id, a boolean as "1"/"0", a number
     * by its numeric value (1 equals 1L equals "1").
     */
    public static String key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        return text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text).stripTrailingZeros().toPlainString() : text;
    }

    /**
     * Stores a copy of the bill; the bill and its entry rows whose id is null or 0 get a new id.
     */
    public static synchronized void save(DynamicObject bill) {
        raise(bill);
        assignIds(bill);
        BILLS.computeIfAbsent(bill.getDynamicObjectType().getName(), k -> new LinkedHashMap<>())
                .put(key(bill.getPkValue()), copy(bill));
    }

    public static synchronized List<DynamicObject> load(String entity) {
        List<DynamicObject> bills = new ArrayList<>();
        BILLS.getOrDefault(entity, new HashMap<>()).values().forEach(bill -> bills.add(copy(bill)));
        return bills;
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject bill = BILLS.getOrDefault(entity, new HashMap<>()).get(key(id));
        return bill == null ? null : copy(bill);
    }

    public static synchronized void clear() {
        BILLS.clear();
    }

    private static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        source.getValues().forEach((name, value) -> target.set(name, copyValue(value)));
        return target;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getRowType());
            ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
            return rows;
        }
        return value;
    }

    /**
     * Keeps new ids above every numeric id seen, references included.
     */
    private static void raise(DynamicObject object) {
        Object id = object.getPkValue();
        if (id instanceof Number) {
            lastId = Math.max(lastId, ((Number) id).longValue());
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObject) {
                raise((DynamicObject) value);
            } else if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::raise);
            }
        }
    }

    private static void assignIds(DynamicObject object) {
        String id = key(object.getPkValue());
        if (id == null || "0".equals(id)) {
            object.set("id", ++lastId);
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }
}
