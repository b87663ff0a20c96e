/*
 * Holds two business type ids as strings, "4" and "6", for comparison with stored business type
 * ids.
 */
package kd.fi.cas.enums;

/**
 * 收付款业务类型枚举（值为业务类型的id）
 */
public enum PayAndRecBizTypeEnum {
    FUNDS_UP("4"),
    SETTLCENTER_COLLECT("6");

    private final String value;

    PayAndRecBizTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
