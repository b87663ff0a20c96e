// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.exception;

/**
 * The platform's runtime exception.
 */
public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
