// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.kdtx.sdk.check;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Distributed-transaction locks: none are held unless a test adds an id to LOCKED.
 */
public class TxCheckUtil {
    public static final Set<String> LOCKED = new HashSet<>();

    public static List<String> getLocked(List<String> ids) {
        // Checks no live locks, unlike the platform.
        return ids.stream().filter(LOCKED::contains).collect(Collectors.toList());
    }
}
