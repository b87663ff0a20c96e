// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.exception;

/**
 * An error code with its message pattern.
 */
public class ErrorCode {
    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
