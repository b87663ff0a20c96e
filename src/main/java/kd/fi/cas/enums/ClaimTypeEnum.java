package kd.fi.cas.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 认领类型枚举
 */
public enum ClaimTypeEnum {
    /**
     * The names are resource defaults. The ordinal forms the resource key in getName.
     */
    CLAIM("0", "认领"),
    CHANGE("1", "变更"),
    APPEAL("2", "申诉"),
    ADJUST("3", "调整");

    private final String value;
    private final String name;

    ClaimTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the display name of the claim type with the given value, or null for an unknown
     * value.
     */
    public static String getName(String value) {
        for (ClaimTypeEnum type : values()) {
            // A null or unknown value matches no constant and gives null.
            if (type.value.equals(value)) {
                // The key comes from the ordinal: ADJUST gives "ClaimTypeEnum_3". Reordering the
                // constants changes which translation is loaded.
                return ResManager.loadKDString(type.name, "ClaimTypeEnum_" + type.ordinal(), "fi-cas-business");
            }
        }
        return null;
    }
}
