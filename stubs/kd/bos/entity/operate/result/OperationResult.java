// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidationErrorInfo;

/**
 * The result of an operation run: whether it went through, and its messages.
 */
public class OperationResult {
    private boolean success = true;
    private final List<ValidationErrorInfo> messages = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ValidationErrorInfo> getMessages() {
        return messages;
    }

    /**
     * All messages, one per line.
     */
    public String getMessage() {
        return messages.stream().map(ValidationErrorInfo::getMessage).collect(Collectors.joining("\n"));
    }
}
