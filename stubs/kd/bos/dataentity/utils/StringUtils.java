// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.dataentity.utils;

import java.util.Objects;

/**
 * String helpers of the data entity layer.
 */
public class StringUtils {
    public static String join(Object[] items) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            text.append(item);
        }
        return text.toString();
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
