/*
 * Runs comfirmsche on cas_payapplybill applications and checks the messages raised. apply builds a
 * bill in status C, paidstatus A, pay org 1 and payee currency 7, with one application row of 10.
 * payRow adds a payment-info row of 10 in status A with bank settlement, the given account and
 * channel, and usage U. acct saves account 5 of org 1 holding currency 7, with the bei and
 * online-bank flags given.
 */
package kd.fi.cas.validator.payapply;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.fi.cas.OperationTestBase;

class PayApplyComfirmScheValidatorTest extends OperationTestBase {

    private static DynamicObject acct(boolean bei, boolean open, Object... nv) {
        return save(set(row(bill("bd_accountbanks", "id", 5L, "issetbankinterface", bei, "isopenbank", open,
                "acctstatus", "normal", "useorg", bill("bos_org", "id", 1L)),
                "currency", "fbasedataid", bill("bd_currency", "id", 7L)), nv));
    }

    /**
     * Applies name, value pairs to an existing object; bill only does this for a new one.
     */
    private static DynamicObject set(DynamicObject o, Object... nv) {
        for (int i = 0; i < nv.length; i += 2) {
            o.set((String) nv[i], nv[i + 1]);
        }
        return o;
    }

    private static DynamicObject payRow(DynamicObject b, DynamicObject acct, String channel, Object... nv) {
        set(set(b.getDynamicObjectCollection("cas_payinfo").addNew(), "entry_paystatus", "A", "entry_payeeamount", 10,
                "entry_settlementtype", bill("bd_settlementtype", "id", 3L, "settlementtype", "bank"),
                "entry_payeraccbank", acct, "entry_paymentchannel", channel, "entry_usage", "U"), nv);
        return b;
    }

    private static DynamicObject apply(DynamicObject acct, String channel) {
        DynamicObject b = row(bill("cas_payapplybill", "billstatus", "C", "paidstatus", "A",
                "payorg", bill("bos_org", "id", 1L), "payeecurrency", bill("bd_currency", "id", 7L)),
                "cas_payapplyentry", "e_chgstatus", "A", "e_payeeamount", 10);
        return payRow(b, acct, channel);
    }

    private static OperationResult sche(DynamicObject b) {
        return run("comfirmsche", "cas_payapplybill", save(b));
    }

    private static String msg(DynamicObject b) {
        return sche(b).getMessage();
    }

    @Test
    void comfirmScheNamesThePayInfoRowWithoutSettlementType() {
        // The added second row, in status C, lacks a settlement type, so the message names row 2.
        DynamicObject b = payRow(apply(acct(false, false), "counter"), acct(false, false), "counter",
                "entry_paystatus", "C", "entry_settlementtype", null);

        assertEquals("当前单的付款明细分录第2行：结算方式为空，无法确认排款。", msg(b));
    }

    @Test
    void payChannelsFollowTheAccountsFlags() {
        String wrong = "支付渠道不满足要求";
        // bei needs issetbankinterface and onlinebank needs isopenbank. An account with both flags
        // accepts onlinebank, and one with neither refuses it.
        assertTrue(sche(apply(acct(true, false), "bei")).isSuccess());
        assertTrue(msg(apply(acct(true, false), "onlinebank")).contains(wrong));
        assertTrue(sche(apply(acct(false, true), "onlinebank")).isSuccess());
        assertTrue(msg(apply(acct(false, true), "bei")).contains(wrong));
        assertTrue(sche(apply(acct(true, true), "onlinebank")).isSuccess());
        assertTrue(msg(apply(acct(false, false), "onlinebank")).contains(wrong));
    }

    @Test
    void theAccountMustBeNormalOfThePayOrgAndInThePayeeCurrency() {
        String wrong = "付款帐号使用组织不为付款组织";
        // A frozen account, an account of org 2, and a payee currency 8 the account does not hold
        // all give the same usage-org message.
        assertTrue(msg(apply(acct(false, false, "acctstatus", "frozen"), "counter")).contains(wrong));
        assertTrue(msg(apply(acct(false, false, "useorg", bill("bos_org", "id", 2L)), "counter")).contains(wrong));
        assertTrue(msg(set(apply(acct(false, false), "counter"), "payeecurrency", bill("bd_currency", "id", 8L)))
                .contains(wrong));
    }

    @Test
    void payInfoWithoutCancelledRowsMustMatchTheApplication() {
        DynamicObject b = apply(acct(false, false), "counter");
        set(b.getDynamicObjectCollection("cas_payinfo").get(0), "entry_payeeamount", 12);

        // A payment row of 12 against the application's 10 is refused. Adding a second row of 10
        // in status C keeps the totals equal, so rows in status C are left out of the sum.
        assertTrue(msg(b).contains("付款明细总金额和申请明细总金额不一致"));
        assertTrue(sche(payRow(apply(acct(false, false), "counter"), acct(false, false), "counter",
                "entry_paystatus", "C"))
                .isSuccess());
    }

    @Test
    void beiWithoutUsageOnlyWarns() {
        DynamicObject b = apply(acct(true, false), "bei");
        set(b.getDynamicObjectCollection("cas_payinfo").get(0), "entry_usage", null);

        OperationResult result = sche(b);

        // A bei row without usage gives a warning-level message, and the operation still succeeds.
        assertTrue(result.isSuccess());
        assertEquals(ErrorLevel.Warning, result.getMessages().get(0).getLevel());
        assertTrue(result.getMessage().contains("转账附言未填写"));
    }

    @Test
    void aVoidedBillGetsOnlyTheVoidedMessage() {
        DynamicObject b = set(apply(acct(false, false), "counter"), "invalidflag", true, "billstatus", "B",
                "paidstatus", "D");
        set(b.getDynamicObjectCollection("cas_payinfo").get(0), "entry_settlementtype", null);

        // With invalidflag set, only the voided message appears, even though the settlement type
        // is also missing.
        assertEquals("付款申请单已经作废，不支持进行业务处理。", msg(b));
    }
}
