// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * The options of one operation run: named string variables.
 */
public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
