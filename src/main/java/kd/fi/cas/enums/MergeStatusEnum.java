/*
 * Holds the only merge status code given here, "0", for a claim notice that is not merged.
 */
package kd.fi.cas.enums;

/**
 * 认领通知单合并状态枚举
 */
public enum MergeStatusEnum {
    UNMARGE("0");

    private final String value;

    MergeStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
