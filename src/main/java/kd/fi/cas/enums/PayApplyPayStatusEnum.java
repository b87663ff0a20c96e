/*
 * Holds the payment application's not-paying status, which is stored as "A" in its pay status
 * field.
 */
package kd.fi.cas.enums;

/**
 * 付款申请单付款状态枚举
 */
public enum PayApplyPayStatusEnum {
    NOTPAYING("A");

    private final String value;

    PayApplyPayStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
