/*
 * Lists the payment channels by stored code: "bei" for the bank interface, then online bank and
 * counter.
 */
package kd.fi.cas.enums;

/**
 * 支付渠道枚举
 */
public enum PaymentChannelEnum {
    BEI("bei"),
    ONLINEBANK("onlinebank"),
    COUNTER("counter");

    private final String value;

    PaymentChannelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
