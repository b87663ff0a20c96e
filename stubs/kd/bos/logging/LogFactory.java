// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.logging;

/**
 * Gives the logger named after a class.
 */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
