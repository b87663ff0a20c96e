/*
 * Lists the settlement type kinds by stored code. BaseDataHelper compares DCEP's "dcep" with a
 * settle type's settlementtype field.
 */
package kd.fi.cas.enums;

/**
 * 结算方式类型枚举
 */
public enum SettleMentTypeEnum {
    MONEY("money"),
    DCEP("dcep");

    private final String value;

    SettleMentTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
