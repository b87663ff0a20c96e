/*
 * Holds "B", the code that a payment application entry carries while it is being changed.
 */
package kd.fi.cas.enums;

/**
 * 付款申请单申请分录变更状态枚举
 */
public enum PayApplyRecChgStatusEnum {
    CHGING("B");

    private final String value;

    PayApplyRecChgStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
