/*
 * Holds the pay status codes of a payment detail: "A" for not paying and "C" for CLANCEL.
 */
package kd.fi.cas.enums;

/**
 * 付款明细付款状态枚举
 */
public enum PayStatusEnum {
    NOTPAYING("A"),
    CLANCEL("C");

    private final String value;

    PayStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
