// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity.validate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One validation message on one bill.
 */
public class ValidationErrorInfo {
    private final DynamicObject bill;
    private final String message;
    private final ErrorLevel level;

    public ValidationErrorInfo(DynamicObject bill, String message, ErrorLevel level) {
        this.bill = bill;
        this.message = message;
        this.level = level;
    }

    public DynamicObject getBill() {
        return bill;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
