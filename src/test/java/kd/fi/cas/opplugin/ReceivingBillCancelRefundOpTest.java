/*
 * Runs cancelrefund on refunded cas_recbill receipts and checks how the linked payment, agent pay
 * and source bills are reopened, which dispatch calls are recorded, and which states refuse the
 * cancel. Receipts, payment bills and fee bills are saved with fixed ids. Payments point back to a
 * receipt through refundbillid and forward to a source through sourcebilltype and sourcebillid.
 * writeBackOf reads the recorded WriteBackService calls, and refusal builds the answers that make
 * a dispatched service refuse.
 */
package kd.fi.cas.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.kdtx.sdk.check.TxCheckUtil;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.cas.OperationTestBase;

class ReceivingBillCancelRefundOpTest extends OperationTestBase {

    /**
     * Saves a receipt with the given id, bill number REC-id, refund flag and actual amount, and a
     * receiving type of id 11 whose biztype the tests vary between 1 and 6.
     */
    private static DynamicObject receipt(long id, boolean refunded, String amount, String bizType) {
        return save(bill("cas_recbill", "id", id, "billno", "REC-" + id, "isrefund", refunded,
                "actrecamt", new BigDecimal(amount), "receivingtype", bill("cas_receivingtype", "id", 11L, "biztype", bizType)));
    }

    /**
     * Saves a cas_paybill in status E that points at receipt recId and pays 500.00 over two entry
     * rows of 300.00 and 200.00. Row ids are id*10+1 and id*10+2, so payment 2001 has rows 20011
     * and 20012. srcType and srcId name an optional source bill, and created becomes its
     * createtime.
     */
    private static DynamicObject payBill(long id, long recId, String srcType, long srcId, String created) {
        DynamicObject pay = bill("cas_paybill", "id", id, "billno", "PAY-" + id, "billstatus", "E", "refundbillid", recId,
                "actpayamt", new BigDecimal("500.00"), "sourcebilltype", srcType, "sourcebillid", srcId, "createtime", created);
        row(pay, "entry", "id", id * 10 + 1, "e_refundamt", new BigDecimal("300.00"), "e_refunddes", "bank");
        return save(row(pay, "entry", "id", id * 10 + 2, "e_refundamt", new BigDecimal("200.00"), "e_refunddes", "bank"));
    }

    /**
     * Saves an unsettled cfm_feebill in status C that a payment bill can name as its source.
     */
    private static DynamicObject feeBill(long id) {
        return save(bill("cfm_feebill", "id", id, "billno", "FEE-" + id, "billstatus", "C", "issettle", false));
    }

    /**
     * Builds a dispatch answer with code 1 and the given errorInfo. The tests put it into
     * DispatchServiceHelper.ANSWERS under a service name and expect that errorInfo in the
     * operation result.
     */
    private static Map<String, String> refusal(String message) {
        Map<String, String> answer = new HashMap<>();
        answer.put("code", "1");
        answer.put("errorInfo", message);
        return answer;
    }

    /**
     * Returns the first recorded WriteBackService writeBack call whose JSON has "billid": followed
     * by the id and a comma. The comma keeps id 200 from matching 2001. When nothing matches it
     * returns an empty string, so contains checks on it fail and print the call.
     */
    private static String writeBackOf(long billId) {
        return DispatchServiceHelper.CALLS.stream()
                .filter(c -> c.contains("WriteBackService writeBack") && c.contains("\"billid\":" + billId + ","))
                .findFirst().orElse("");
    }

    /**
     * A full cancel clears isrefund on the receipt and moves the payment bill from E to D. It also
     * empties refundbillid and the e_refundamt of both entry rows.
     */
    @Test
    void cancelRefundReopensThePaymentBill() {
        DynamicObject rec = receipt(1001, true, "500", "1");
        DynamicObject pay = payBill(2001, 1001, null, 0, null);

        assertTrue(run("cancelrefund", "cas_recbill", rec).isSuccess());

        assertFalse(reload(rec).getBoolean("isrefund"));
        DynamicObject after = reload(pay);
        assertEquals("D", after.getString("billstatus"));
        assertNull(after.get("refundbillid"));
        after.getDynamicObjectCollection("entry").forEach(r -> assertNull(r.get("e_refundamt")));
    }

    @Test
    void refusesAReceiptNotRefundedOrLocked() {
        // A receipt with isrefund false is refused with the not-refunded message.
        DynamicObject notRefunded = receipt(1001, false, "500", "1");
        assertTrue(run("cancelrefund", "cas_recbill", notRefunded).getMessage().contains("单据未进行退款或退票，无法取消。"));

        DynamicObject rec = receipt(1002, true, "500", "1");
        DynamicObject pay = payBill(2002, 1002, null, 0, null);
        // Putting payment id 2002, as a string, into TxCheckUtil.LOCKED makes the cancel report a
        // distributed transaction in progress, and the payment bill stays at E.
        TxCheckUtil.LOCKED.add("2002");
        OperationResult result = run("cancelrefund", "cas_recbill", rec);
        assertTrue(result.getMessage().contains("还在分布式事务中"));
        assertEquals("E", reload(pay).getString("billstatus"));

        TxCheckUtil.LOCKED.clear();
        // With the lock cleared, the payment moves to F with a tm_businessbill source. The batch
        // of three receipts, two of them not refunded, must then give exactly three messages.
        pay.set("billstatus", "F");
        pay.set("sourcebilltype", "tm_businessbill");
        save(pay);
        DynamicObject[] batch = {rec, notRefunded, receipt(1003, false, "500", "1")};
        assertEquals(3, run("cancelrefund", "cas_recbill", batch).getMessages().size());
    }

    @Test
    void aRefusalOfTheSourceAppStopsTheOperation() {
        DynamicObject rec = receipt(1001, true, "500", "1");
        DynamicObject pay = payBill(2001, 1001, "cfm_feebill", 3001, null);
        feeBill(3001);

        // The first refusal comes from CancelRefundAndRenoteValidateService, and its errorInfo
        // fails the operation.
        DispatchServiceHelper.ANSWERS.put("CancelRefundAndRenoteValidateService", refusal("ap refuses"));
        OperationResult result = run("cancelrefund", "cas_recbill", rec);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("ap refuses"));

        DispatchServiceHelper.ANSWERS.clear();
        // With that answer cleared, a refusal from WriteBackService also fails the operation. The
        // checks after it show that neither the payment status nor the receipt's isrefund flag
        // changed.
        DispatchServiceHelper.ANSWERS.put("WriteBackService", refusal("fee refuses"));
        result = run("cancelrefund", "cas_recbill", rec);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("fee refuses"));
        assertEquals("E", reload(pay).getString("billstatus"));
        assertTrue(reload(rec).getBoolean("isrefund"));
    }

    @Test
    void delegatedAgentPayBillResetsItsSourceRowToo() {
        DynamicObject rec = receipt(1001, true, "100", "1");
        DynamicObject source = save(row(bill("cas_agentpaybill", "id", 4001L, "billno", "AG-1", "billstatus", "C"),
                "entry", "id", 4101L, "e_isrefund", true, "e_refundamt", new BigDecimal("100")));
        DynamicObject agent = save(row(bill("cas_agentpaybill", "id", 4002L, "sourcebilltype", "cas_agentpaybill",
                "sourcebillid", 4001L), "entry", "id", 4201L, "refundbillid", 1001L, "refundtype", "refund",
                "e_isrefund", true, "e_refundamt", new BigDecimal("100"), "sourceentryid", 4101L));

        // The cancel must clear refundbillid, set e_issuccess and clear e_isrefund on row 4201. It
        // must clear e_isrefund and e_refundamt on source row 4101, clear the receipt's flag, and
        // write back to 4002 with operate cancelrefund and amount 100.
        assertTrue(run("cancelrefund", "cas_recbill", rec).isSuccess());

        DynamicObject row = reload(agent).getDynamicObjectCollection("entry").get(0);
        assertNull(row.get("refundbillid"));
        assertTrue(row.getBoolean("e_issuccess"));
        assertFalse(row.getBoolean("e_isrefund"));
        DynamicObject sourceRow = reload(source).getDynamicObjectCollection("entry").get(0);
        assertFalse(sourceRow.getBoolean("e_isrefund"));
        assertNull(sourceRow.get("e_refundamt"));
        assertFalse(reload(rec).getBoolean("isrefund"));
        String call = writeBackOf(4002);
        assertTrue(call.contains("\"operate\":\"cancelrefund\"") && call.contains("\"e_refundamt\":100"), call);
    }

    /**
     * Receipts 1001 and 1002 refunded rows 4201 and 4202 of one agent pay bill sourced from
     * hr_salarybill.
     */
    @Test
    void twoReceiptsOnOneAgentPayBillEachWriteBackTheirAmount() {
        DynamicObject first = receipt(1001, true, "100", "1");
        DynamicObject second = receipt(1002, true, "50", "1");
        save(bill("hr_salarybill", "id", 6001L, "billstatus", "C"));
        DynamicObject agent = bill("cas_agentpaybill", "id", 4002L, "sourcebilltype", "hr_salarybill", "sourcebillid", 6001L);
        row(agent, "entry", "id", 4201L, "refundbillid", 1001L, "refundtype", "refund", "e_refundamt", new BigDecimal("100"));
        save(row(agent, "entry", "id", 4202L, "refundbillid", 1002L, "refundtype", "refund", "e_refundamt", new BigDecimal("50")));

        assertTrue(run("cancelrefund", "cas_recbill", new DynamicObject[]{first, second}).isSuccess());

        // Exactly two recorded writeBack calls must carry a row id with its own amount, 4201 with
        // 100 or 4202 with 50. The failure message lists every recorded call.
        assertEquals(2, DispatchServiceHelper.CALLS.stream().filter(c -> c.contains("WriteBackService writeBack")
                && (c.contains("[4201],\"refundAInfoMap\":{\"e_refundamt\":100") || c.contains("[4202],\"refundAInfoMap\":{\"e_refundamt\":50"))).count(),
                String.join("\n", DispatchServiceHelper.CALLS));
    }

    /**
     * A receipt whose receiving type has biztype 6 is refused while no handling bill refers to it.
     */
    @Test
    void settlementCentreReceiptNeedsAHandlingBill() {
        DynamicObject orphan = receipt(1001, true, "500", "6");
        OperationResult result = run("cancelrefund", "cas_recbill", orphan);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("结算中心收款，查询不到付款交易处理单。"));

        DynamicObject rec = receipt(1002, true, "500", "6");
        // Once an ifm_transhandlebill in paidstatus E names receipt 1002 through recbill, the
        // cancel succeeds. The orphan receipt, which was refused earlier, keeps isrefund true.
        save(bill("ifm_transhandlebill", "id", 5001L, "recbill", bill("cas_recbill", "id", 1002L), "paidstatus", "E"));
        assertTrue(run("cancelrefund", "cas_recbill", rec).isSuccess());
        assertFalse(reload(rec).getBoolean("isrefund"));
        assertTrue(reload(orphan).getBoolean("isrefund"));
    }

    @Test
    void feeBillWriteBackTellsFullFromPartialRefundAndSettlesTheFeeBill() {
        // Receipt 1001 of 500 matches its payment's 500.00, while 1002 of 200 is less. So the
        // write-back for payment 2001 must carry isfullrefund true and the one for 2002 false.
        DynamicObject full = receipt(1001, true, "500", "1");
        DynamicObject partial = receipt(1002, true, "200", "1");
        payBill(2001, 1001, "cfm_feebill", 3001, null);
        payBill(2002, 1002, "cfm_feebill", 3002, null);
        DynamicObject fee = feeBill(3001);
        feeBill(3002);

        assertTrue(run("cancelrefund", "cas_recbill", new DynamicObject[]{full, partial}).isSuccess());

        String fullCall = writeBackOf(2001);
        // The full-refund call begins with fi cfm and maps each payment row id to its refund
        // amount: 20011 to 300.00 and 20012 to 200.00.
        assertTrue(fullCall.startsWith("fi cfm") && fullCall.contains("\"isfullrefund\":true"), fullCall);
        assertTrue(fullCall.contains("\"20011\":300.00") && fullCall.contains("\"20012\":200.00"), fullCall);
        assertTrue(writeBackOf(2002).contains("\"isfullrefund\":false"));
        // After the write-back, fee bill 3001 must be marked issettle.
        assertTrue(reload(fee).getBoolean("issettle"));
    }

    @Test
    void feeBillRefusesAnInProgressPaymentASettledFeeBillAndAnOlderPayment() {
        // Payment 2001 refunded receipt 1001. A later-created payment 2002 on the same fee bill
        // then blocks the cancel in three ways.
        DynamicObject rec = receipt(1001, true, "500", "1");
        payBill(2001, 1001, "cfm_feebill", 3001, "2024-01-01");
        DynamicObject fee = feeBill(3001);
        DynamicObject latest = save(bill("cas_paybill", "id", 2002L, "billstatus", "D", "sourcebilltype", "cfm_feebill",
                "sourcebillid", 3001L, "createtime", "2024-02-01"));
        // While 2002 is in status D, the cancel reports an in-progress payment.
        assertTrue(run("cancelrefund", "cas_recbill", rec).getMessage().contains("存在在途的付款处理单"));

        latest.set("billstatus", "F");
        save(latest);
        // At F, the cancel reports that 2001 is not the latest refund.
        assertTrue(run("cancelrefund", "cas_recbill", rec).getMessage().contains("不是最近一次进行退款退票"));

        fee.set("issettle", true);
        save(fee);
        // Once the fee bill itself is settled, the cancel fails with the already-settled message.
        OperationResult result = run("cancelrefund", "cas_recbill", rec);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("已结算"));
    }
}
