// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.dataentity.resource;

/**
 * Multi-language texts: the stand-in has one language and returns the given text.
 */
public class ResManager {
    public static String loadKDString(String text, String key, String resource, Object... args) {
        return text;
    }
}
