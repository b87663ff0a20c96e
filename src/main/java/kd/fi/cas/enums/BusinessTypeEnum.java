/*
 * Lists the claim bill business types with the lower-case codes that are compared against stored
 * values.
 */
package kd.fi.cas.enums;

/**
 * 认领单业务类型枚举
 */
public enum BusinessTypeEnum {
    PAY("pay"),
    REC("rec"),
    RECTICKET("recticket");

    private final String value;

    BusinessTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
