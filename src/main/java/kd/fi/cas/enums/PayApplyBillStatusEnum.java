/*
 * Holds the payment application's submitted status code "B", the same letter BillStatusEnum uses
 * for SUBMIT.
 */
package kd.fi.cas.enums;

/**
 * 付款申请单单据状态枚举
 */
public enum PayApplyBillStatusEnum {
    SUBMIT("B");

    private final String value;

    PayApplyBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
