// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity.plugin.support.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtils {
    public static boolean containsAny(Collection<?> source, Collection<?> candidates) {
        return candidates.stream().anyMatch(source::contains);
    }
}
