// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * What one validator found: its messages, and whether it marked the validation failed.
 */
public class ValidateResult {
    private boolean success = true;
    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errors;
    }
}
