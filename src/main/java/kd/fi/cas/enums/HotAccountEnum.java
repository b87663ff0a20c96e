/*
 * Holds the single stored code, "1", that marks a bill as a hot-account bill.
 */
package kd.fi.cas.enums;

/**
 * 热点账户单据标识枚举
 */
public enum HotAccountEnum {
    HOTBILL("1");

    private final String value;

    HotAccountEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
