// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity;

/**
 * App metadata by app number; an app's id is its number here.
 */
public class AppMetadataCache {
    public static AppInfo getAppInfo(String app) {
        return new AppInfo(app);
    }
}
