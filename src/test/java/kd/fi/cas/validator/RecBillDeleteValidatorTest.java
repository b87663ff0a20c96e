/*
 * Runs delete on saved cas_recbill receipts and checks which state or source blocks it and which
 * option variable lets it through. refused asserts that the message contains the given text, and
 * allowed asserts success; options are name, value pairs passed as operation variables.
 */
package kd.fi.cas.validator;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.cas.OperationTestBase;

class RecBillDeleteValidatorTest extends OperationTestBase {

    private static DynamicObject rec(String status, String match, String srcType, Object srcId) {
        return save(bill("cas_recbill", "billstatus", status, "matchflag", match, "sourcebilltype", srcType,
                "sourcebillid", srcId));
    }

    private static void refused(DynamicObject rec, String msg, String... options) {
        String m = run("delete", "cas_recbill", rec, options).getMessage();
        assertTrue(m.contains(msg), m);
    }

    private static void allowed(DynamicObject rec, String... options) {
        assertTrue(run("delete", "cas_recbill", rec, options).isSuccess());
    }

    @Test
    void matchedReceiptIsDeletedOnlyByClaim() {
        // A receipt with matchflag 1 is refused without options and with byclaim 1. It is deleted
        // only with byclaim set to the text true.
        DynamicObject rec = rec("A", "1", null, null);
        refused(rec, "已匹配过的收款单不允许删除");
        refused(rec, "已匹配过的收款单不允许删除", "byclaim", "1");
        allowed(rec, "byclaim", "true");
    }

    @Test
    void onlySavedReceiptsUnlessFundTransferByFca() {
        // Status C is refused even with byfca true unless the source is fca_transupbill. That
        // receipt is refused without byfca and deleted with it.
        refused(rec("C", "0", null, null), "只有暂存状态的收款单才能删除。", "byfca", "true");
        DynamicObject fca = rec("C", "0", "fca_transupbill", 5L);
        refused(fca, "只有暂存状态的收款单才能删除。");
        allowed(fca, "byfca", "true");
    }

    @Test
    void tradingSourceNeedsTmcTm() {
        DynamicObject rec = rec("A", "0", "tm_bond_fix", 5L);
        refused(rec, "业务处理生成的收款单不能直接删除。");
        // Setting the tmc_tm variable lets the tm_bond_fix receipt be deleted.
        allowed(rec, "tmc_tm", "");
    }

    /**
     * Saves a payment with the given inner account and a payment type of the given biztype, then a
     * receipt sourced from that payment.
     */
    private static DynamicObject fromPay(Object inner, long bizType) {
        DynamicObject pay = save(bill("cas_paybill", "inneraccount", inner,
                "paymenttype", bill("cas_paymenttype", "id", 3L, "biztype", bizType)));
        return rec("A", "0", "cas_paybill", pay.getPkValue());
    }

    @Test
    void receiptFromPaymentNeedsDelrecpayOrInnerFundsUp() {
        DynamicObject inner = bill("bd_accountbanks", "id", 8L);
        // Biztype 4 with an inner account deletes without options, and biztype 4 without one is
        // refused. Biztype 6 with one needs delrecpay 1, because true is refused.
        allowed(fromPay(inner, 4L));
        refused(fromPay(null, 4L), "收付协同生成的收款单不能删除。");
        DynamicObject rec = fromPay(inner, 6L);
        refused(rec, "收付协同生成的收款单不能删除。", "delrecpay", "true");
        allowed(rec, "delrecpay", "1");
    }

    @Test
    void receiptFromChangedClaimIsRefused() {
        // A claim bill whose rows have claim types 0 and 1 blocks deleting its receipt. One with
        // only type 0 does not.
        DynamicObject changed = save(row(row(bill("cas_claimcenterbill"), "entryentity", "e_claimtype", "0"),
                "entryentity", "e_claimtype", "1"));
        DynamicObject claimed = save(row(bill("cas_claimcenterbill"), "entryentity", "e_claimtype", "0"));
        refused(rec("A", "0", "cas_claimcenterbill", changed.getPkValue()), "变更和申诉后生成的收款单，不允许删除");
        allowed(rec("A", "0", "cas_claimcenterbill", claimed.getPkValue()));
    }

    @Test
    void sourceAppRefusalStopsDelete() {
        DynamicObject rec = rec("A", "0", "ar_finarbill", 5L);
        Map<String, String> no = new HashMap<>();
        no.put("code", "1");
        no.put("errorInfo", "AR refuses");
        // The errorInfo of a WriteBackService refusal becomes the delete message.
        DispatchServiceHelper.ANSWERS.put("WriteBackService", no);
        refused(rec, "AR refuses");
    }
}
