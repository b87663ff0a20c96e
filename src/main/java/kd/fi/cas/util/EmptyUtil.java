/*
 * Gives one emptiness test for loosely typed field values, and isNotEmpty and isNoEmpty both
 * return its plain negation. Only the listed types are checked, so any other value, such as a
 * BigDecimal zero or a Short zero, falls through to not empty.
 */
package kd.fi.cas.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 空值判断工具类
 */
public class EmptyUtil {

    /**
     * True for null, a blank string, a zero Long or Integer, and an empty array, collection or
     * map.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof String) {
            return ((String) obj).trim().isEmpty();
        }
        if (obj instanceof Long) {
            return (Long) obj == 0L;
        }
        if (obj instanceof Integer) {
            return (Integer) obj == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Array.getLength also accepts primitive arrays, so new int[0] counts as empty without a
        // cast.
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
