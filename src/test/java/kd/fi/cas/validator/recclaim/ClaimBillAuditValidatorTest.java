/*
 * Runs the claim bill audit operation end to end and checks the returned message text, where an
 * empty string means the run gave no message, since the result joins its messages with newlines.
 * Each case saves an optional notice with a given status and an announce with 100 unclaimed. It
 * then builds and saves a claim bill and audits it. The cases vary the notice status against the
 * claim type, the payer, the business type and one system parameter.
 */
package kd.fi.cas.validator.recclaim;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.cas.OperationTestBase;

class ClaimBillAuditValidatorTest extends OperationTestBase {

    /**
     * A null status saves no notice, so the claim's number has none. The entry row claims 150
     * against the announce's 100 unclaimed, which is the excess the amount-cap case relies on; the
     * pay row holds 50.
     */
    static String audit(String no, String status, Object... kv) {
        if (status != null) {
            save(bill("cas_claimcenterbill", "billno", no, "claimstatus", status));
        }
        save(bill("cas_claimannounce", "billno", no, "unclaimamount", 100));
        DynamicObject c = bill("cas_claimbill", kv);
        c.set("claimno", no);
        c.set("org", bill("bos_org", "id", 5L));
        row(c, "entryentity", "e_actamt", 150);
        row(c, "payentity", "e_payactamt", 50);
        return run("audit", "cas_claimbill", save(c)).getMessage();
    }

    @Test
    void aClaimWithoutNoticeFails() {
        assertTrue(audit("N1", null, "claimtype", "0").contains("已取消通知认领"));
    }

    @Test
    void noticeStatusAllowedDependsOnClaimType() {
        // Each case uses its own number, N1 to N6, so each audit reads the notice saved in that
        // same call.
        assertTrue(audit("N1", "4", "claimtype", "0").contains("请进行申诉处理"));
        assertEquals("", audit("N2", "1", "claimtype", "0"));
        assertTrue(audit("N3", "3", "claimtype", "1", "payamount", 1).contains("无法审核变更单"));
        assertEquals("", audit("N4", "5", "claimtype", "1"));
        assertTrue(audit("N5", "5", "claimtype", "3").contains("无法审核申诉单"));
        assertEquals("", audit("N6", "6", "claimtype", "2"));
    }

    @Test
    void payerMustMatchTheClaimedNoticeOnlyWithoutPayAmount() {
        assertTrue(audit("N1", "2", "claimtype", "0", "recpayer", "Q").contains("付款人数据存在不一致"));
        assertEquals("", audit("N2", "2", "claimtype", "0"));
        assertEquals("", audit("N3", "3", "claimtype", "0", "recpayer", "Q", "payamount", 1));
    }

    @Test
    void claimAmountIsCappedByUnclaimedAmountUnlessExcessAllowed() {
        String over = "本次认领金额大于";
        assertTrue(audit("N1", "1", "claimtype", "0", "businesstype", "rec").contains(over));
        assertEquals("", audit("N2", "1", "claimtype", "0", "businesstype", "pay"));
        assertTrue(audit("N3", "1", "claimtype", "0", "businesstype", "recticket").contains(over));
        // This is set only after the rec and recticket claims have failed. The 5 in the key
        // matches the org id that audit puts on every claim, so the rec claim in N4 then passes
        // with 150 over 100.
        SystemParamServiceHelper.PARAMETERS.put("cas/5/cs120", Boolean.TRUE);
        assertEquals("", audit("N4", "1", "claimtype", "0", "businesstype", "rec"));
    }
}
