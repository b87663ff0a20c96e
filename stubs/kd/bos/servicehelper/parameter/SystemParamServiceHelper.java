// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * App parameters by org: none is set unless a test puts one in PARAMETERS under "appId/orgId/key".
 */
public class SystemParamServiceHelper {
    public static final Map<String, Object> PARAMETERS = new HashMap<>();

    public static Object getAppParameter(String appId, String viewType, Long orgId, String key) {
        return PARAMETERS.get(appId + "/" + orgId + "/" + key);
    }
}
