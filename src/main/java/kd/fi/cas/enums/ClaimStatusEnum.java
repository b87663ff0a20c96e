/*
 * Gives the codes "1" to "6" stored for a claim notice's claim status, from waiting through to
 * appeal.
 */
package kd.fi.cas.enums;

/**
 * 认领通知单认领状态枚举
 */
public enum ClaimStatusEnum {
    WAIT("1"),
    PART("2"),
    CLAIMED("3"),
    SURE("4"),
    CHANGE("5"),
    APPEAL("6");

    private final String value;

    ClaimStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
