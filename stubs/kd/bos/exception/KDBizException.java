// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.exception;

/**
 * A business rule was broken; its message is shown to the user.
 */
public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getMessage(), args));
    }
}
