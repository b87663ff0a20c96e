/*
 * Holds the payment business type code "walletessay", compared as a lower-case string against
 * stored values.
 */
package kd.fi.cas.enums;

/**
 * 付款业务类型枚举
 */
public enum PayBusinessTypeEnum {
    WALLETESSAY("walletessay");

    private final String value;

    PayBusinessTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
