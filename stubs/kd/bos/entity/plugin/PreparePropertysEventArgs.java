// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields an operation loads; plug-ins add to them.
 */
public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
