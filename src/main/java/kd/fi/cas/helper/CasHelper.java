package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.cas.util.EmptyUtil;

/**
 * 出纳通用帮助类
 */
public class CasHelper {

    /**
     * Delegates to EmptyUtil with no rule of its own.
     */
    public static boolean isEmpty(Object obj) {
        return EmptyUtil.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return EmptyUtil.isNotEmpty(obj);
    }

    /**
     * Returns the text of the property, e.g. an org's "name".
     */
    public static String getLocalValue(DynamicObject obj, String prop) {
        // Reads the property with getString and does no further conversion.
        return obj.getString(prop);
    }
}
