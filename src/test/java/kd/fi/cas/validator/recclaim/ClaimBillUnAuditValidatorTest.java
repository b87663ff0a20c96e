/*
 * Runs the claim bill unaudit operation against notices of a chosen status and checks the returned
 * messages, an empty string meaning none. It covers the bill-status gate and the notice-status
 * rules per claim type. It also covers the block on a type-2 unaudit while a status-H claim with
 * handlestatus 0 shares the claim number.
 */
package kd.fi.cas.validator.recclaim;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.cas.OperationTestBase;

class ClaimBillUnAuditValidatorTest extends OperationTestBase {

    /**
     * Claims start in status C, and the kv pairs are applied afterwards, so a pair can override
     * that, as billstatus B does below. The kv array must alternate String keys with values and
     * have an even length, or the cast or the i + 1 read throws.
     */
    static String unaudit(String no, String status, Object... kv) {
        if (status != null) {
            save(bill("cas_claimcenterbill", "billno", no, "claimstatus", status));
        }
        DynamicObject c = bill("cas_claimbill", "billstatus", "C", "claimno", no);
        for (int i = 0; i < kv.length; i += 2) {
            c.set((String) kv[i], kv[i + 1]);
        }
        return run("unaudit", "cas_claimbill", save(c)).getMessage();
    }

    @Test
    void onlyAuditedClaimsAreReversed() {
        assertTrue(unaudit("N1", "1", "claimtype", "0", "billstatus", "B").contains("只有已审核"));
    }

    @Test
    void statusRules() {
        assertTrue(unaudit("N1", null).contains("未找到对应通知单"));
        assertTrue(unaudit("N2", "1", "claimtype", "0", "handlestatus", "1").contains("已确认的认领单"));
        assertTrue(unaudit("N3", "4", "claimtype", "0").contains("无法反审核认领单"));
        assertEquals("", unaudit("N4", "2", "claimtype", "0"));
        assertTrue(unaudit("N5", "4", "claimtype", "1").contains("不为变更中"));
        assertEquals("", unaudit("N6", "5", "claimtype", "1"));
        assertTrue(unaudit("N7", "4", "claimtype", "3").contains("不为申诉中"));
        assertEquals("", unaudit("N8", "6", "claimtype", "2"));
    }

    @Test
    void appealWaitsForAnotherUnconfirmedClaimInStatusH() {
        // These two claims stay saved beside the ones unaudit creates. N1 therefore has an
        // unconfirmed status-H claim and N2 only a confirmed one, so only the type-2 unaudit on N1
        // is expected to fail, while type 3 on N1 passes.
        save(bill("cas_claimbill", "claimno", "N1", "billstatus", "H", "handlestatus", "0"));
        save(bill("cas_claimbill", "claimno", "N2", "billstatus", "H", "handlestatus", "1"));
        assertTrue(unaudit("N1", "6", "claimtype", "2").contains("申诉已在处理中"));
        assertEquals("", unaudit("N2", "6", "claimtype", "2"));
        assertEquals("", unaudit("N1", "6", "claimtype", "3"));
    }
}
