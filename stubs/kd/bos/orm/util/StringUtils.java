// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.orm.util;

/**
 * String helpers of the ORM layer.
 */
public class StringUtils {
    public static boolean hasLength(String text) {
        return text != null && !text.isEmpty();
    }
}
