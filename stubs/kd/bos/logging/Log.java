// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.logging;

/**
 * A logger: it prints to standard error.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        // Prints to standard error, unlike the platform logger.
        System.err.println("INFO " + name + ": " + message);
    }

    public void error(Throwable error) {
        System.err.println("ERROR " + name + ": " + error);
    }
}
