/*
 * Names the write-back operations. getValue gives the lower-case string that goes into the task
 * JSON and the payables parameter.
 */
package kd.fi.cas.business.writeback.consts;

/**
 * 反写操作类型
 */
public enum WriteBackOperateEnum {
    REFUND("refund"),
    CANCELREFUND("cancelrefund"),
    CANCELRENOTE("cancelrenote"),
    CANCELREFUNDVALIDATE("cancelrefundvalidate"),
    CANCELRENOTEVALIDATE("cancelrenotevalidate"),
    /**
     * DELETE is used for the delete check and is sent with a null consumer.
     */
    DELETE("delete");

    private final String value;

    WriteBackOperateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
