// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls to the platform's other apps (payables, the apps that own source bills). Each call is
 * printed to standard error and kept in CALLS; the answer is what a test put in ANSWERS for the
 * service name, else {"code": "0"} (accepted).
 */
public class DispatchServiceHelper {
    public static final List<String> CALLS = new ArrayList<>();
    public static final Map<String, Object> ANSWERS = new HashMap<>();

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        String call = String.join(" ", cloudId, appId, serviceName, methodName, Arrays.deepToString(args));
        System.err.println("dispatch: " + call);
        CALLS.add(call);
        // No service runs; the platform calls the named app's service.
        return ANSWERS.containsKey(serviceName) ? ANSWERS.get(serviceName) : Collections.singletonMap("code", "0");
    }
}
