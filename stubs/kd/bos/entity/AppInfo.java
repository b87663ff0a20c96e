// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity;

/**
 * An app of the platform.
 */
public class AppInfo {
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
