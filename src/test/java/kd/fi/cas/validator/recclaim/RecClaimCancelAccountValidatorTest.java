/*
 * Runs cancelaccount on claim notices and checks its messages. Notice status 3 fails while 4
 * passes, and an entry of claim type 2 blocks unless the notice has a pay amount. A receipt or
 * payment whose sourcebillid is the notice must be in status A or G, except a hotaccount receipt
 * on an isunclaim notice.
 */
package kd.fi.cas.validator.recclaim;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.cas.OperationTestBase;

class RecClaimCancelAccountValidatorTest extends OperationTestBase {
    static final String N = "cas_claimcenterbill";

    /**
     * The notice is saved first so its key exists before the optional bill of the given entity is
     * linked to it through sourcebillid. The operation then runs on the notice, not on that bill.
     */
    static String cancel(DynamicObject notice, String entity, Object... kv) {
        save(notice);
        if (entity != null) {
            DynamicObject b = bill(entity, kv);
            b.set("sourcebillid", notice.getPkValue());
            save(b);
        }
        return run("cancelaccount", N, notice).getMessage();
    }

    @Test
    void onlyConfirmedNoticesAreCancelled() {
        assertTrue(cancel(bill(N, "claimstatus", "3"), null).contains("已确认”的才能"));
    }

    @Test
    void anotherClaimTypeBlocksOnlyWithoutPayAmount() {
        DynamicObject n = row(row(bill(N, "claimstatus", "4"), "entryentity", "e_claimtype", "0"),
                "entryentity", "e_claimtype", "2");
        assertTrue(cancel(n, null).contains("已发生申诉，"));
        // The same notice object is saved again with a pay amount of 5, so its entry rows of claim
        // types 0 and 2 stay and only the amount changes the outcome.
        n.set("payamount", 5);
        assertEquals("", cancel(n, null));
    }

    @Test
    void billsMadeFromTheNoticeMustBeSaved() {
        assertTrue(cancel(bill(N, "claimstatus", "4"), "cas_recbill", "billstatus", "B").contains("收款单非暂存"));
        assertEquals("", cancel(bill(N, "claimstatus", "4"), "cas_recbill", "billstatus", "A"));
        assertEquals("", cancel(bill(N, "claimstatus", "4"), "cas_recbill", "billstatus", "G"));
        assertTrue(cancel(bill(N, "claimstatus", "4"), "cas_paybill", "billstatus", "C").contains("付款单非暂存"));
        assertEquals("", cancel(bill(N, "claimstatus", "4"), "cas_paybill", "billstatus", "A"));
    }

    @Test
    void unclaimedPostingReceiptIsSkipped() {
        assertEquals("", cancel(bill(N, "claimstatus", "4", "isunclaim", true), "cas_recbill", "billstatus", "C", "hotaccount", true));
        assertTrue(cancel(bill(N, "claimstatus", "4", "isunclaim", true), "cas_recbill", "billstatus", "C").contains("收款单非暂存"));
        assertTrue(cancel(bill(N, "claimstatus", "4"), "cas_recbill", "billstatus", "C", "hotaccount", true).contains("收款单非暂存"));
    }
}
