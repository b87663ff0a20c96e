/*
 * Maps bill statuses to the one-letter codes stored in billstatus. The source-bill check compares
 * against AUDIT's "C".
 */
package kd.fi.cas.enums;

/**
 * 单据状态枚举
 */
public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C"),
    PAY("D"),
    REFUND("E"),
    RENOTE("F"),
    CHARGEBANK("G");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
