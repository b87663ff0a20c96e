/*
 * Saves cas_recbill receipts with draft bills chosen in draftbill and checks that their available
 * amounts must add up to actrecamt.
 */
package kd.fi.cas.validator;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.cas.OperationTestBase;

class RecDraftSaveValidatorTest extends OperationTestBase {

    private static final String MSG = "票据可用金额合计必须与收款单金额相同。";

    private static DynamicObject draft(int available) {
        return save(bill("cdm_payandrecdraft_f7", "availableamount", new BigDecimal(available)));
    }

    @Test
    void selectedDraftsMustCoverTheAmount() {
        // One draft of 70 against an amount of 100 fails.
        DynamicObject rec = save(row(bill("cas_recbill", "actrecamt", new BigDecimal(100)), "draftbill",
                "fbasedataid", draft(70)));
        String m = run("save", "cas_recbill", rec).getMessage();
        assertTrue(m.contains(MSG), m);
    }

    @Test
    void loggedDraftCountsItsDealAmount() {
        DynamicObject logged = draft(50);
        DynamicObject log = save(bill("cdm_draftbill_log", "draftid", logged.getPkValue(),
                "dealamount", new BigDecimal(30)));
        // The drafts are 70 and 50, and the 50 draft has a log linked through cas_draftinfo with
        // dealamount 30. 70 + 30 = 100 passes, while raising the amount to 120 fails, so the
        // logged draft counts 30 and not 50.
        DynamicObject rec = row(row(bill("cas_recbill", "actrecamt", new BigDecimal(100)), "draftbill",
                "fbasedataid", draft(70)), "draftbill", "fbasedataid", logged);
        save(row(rec, "cas_draftinfo", "draftbilllogid", log.getPkValue()));
        assertTrue(run("save", "cas_recbill", rec).isSuccess());
        rec.set("actrecamt", new BigDecimal(120));
        save(rec);
        assertTrue(run("save", "cas_recbill", rec).getMessage().contains(MSG));
    }
}
