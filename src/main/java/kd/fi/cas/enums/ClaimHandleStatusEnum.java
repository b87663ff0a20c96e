/*
 * Gives the stored codes for a claim bill's handle status: "0" for not claimed and "1" for
 * claimed.
 */
package kd.fi.cas.enums;

/**
 * 认领单处理状态枚举
 */
public enum ClaimHandleStatusEnum {
    NOTCLAIM("0"),
    CLAIMED("1");

    private final String value;

    ClaimHandleStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
