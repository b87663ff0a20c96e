/*
 * Holds the data sent to the payables app when a payment bill's refund or re-note is written back
 * or cancelled. It carries the payment bill's id, number and source link, the receipt id, the
 * operation value and one Entry per payment entry row. It is a plain bean that is serialized to
 * JSON by property name, so renaming a property changes the JSON key the receiving side reads.
 */
package kd.fi.cas.business.writeback.ar.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * 付款单退款退票及其取消时反写应付的参数
 */
public class RefundAndRenoteOrCancelParam {

    /**
     * Id of the payment bill being refunded or re-noted.
     */
    private Long payBillId;

    private String payBillNo;

    /**
     * Id of the receipt bill, given by the caller and not read from the payment bill.
     */
    private Long recBillId;

    /**
     * Holds one of the WriteBackOperateEnum values, e.g. "cancelrefund".
     */
    private String operate;

    /**
     * Source type and id of the payment bill head. The entries carry their own source ids.
     */
    private String sourceBillType;

    private Long sourceBillId;

    /**
     * buildRefundRenoteParam sets this to an empty list, not null, when the payment bill has no
     * entry rows.
     */
    private List<Entry> entries;

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public String getPayBillNo() {
        return payBillNo;
    }

    public void setPayBillNo(String payBillNo) {
        this.payBillNo = payBillNo;
    }

    public Long getRecBillId() {
        return recBillId;
    }

    public void setRecBillId(Long recBillId) {
        this.recBillId = recBillId;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getSourceBillType() {
        return sourceBillType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public Long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(Long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * 付款单分录参数
     */
    public static class Entry {

        /**
         * Id of the payment bill entry row.
         */
        private Long entryId;

        private Long sourceBillId;

        /**
         * The source bill row that this payment row was pushed from.
         */
        private Long sourceBillEntryId;

        /**
         * Refund amount of the row, kept as a BigDecimal so no precision is lost.
         */
        private BigDecimal refundAmt;

        public Long getEntryId() {
            return entryId;
        }

        public void setEntryId(Long entryId) {
            this.entryId = entryId;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public void setSourceBillId(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
        }

        public Long getSourceBillEntryId() {
            return sourceBillEntryId;
        }

        public void setSourceBillEntryId(Long sourceBillEntryId) {
            this.sourceBillEntryId = sourceBillEntryId;
        }

        public BigDecimal getRefundAmt() {
            return refundAmt;
        }

        public void setRefundAmt(BigDecimal refundAmt) {
            this.refundAmt = refundAmt;
        }
    }
}
