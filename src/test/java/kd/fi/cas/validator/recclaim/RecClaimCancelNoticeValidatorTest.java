/*
 * Runs cancelnotice on a fresh notice built from the given pairs: only status 1 passes, and then
 * only with mergestatus 0 and without isunclaim set.
 */
package kd.fi.cas.validator.recclaim;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.fi.cas.OperationTestBase;

class RecClaimCancelNoticeValidatorTest extends OperationTestBase {

    static String cancel(Object... kv) {
        return run("cancelnotice", "cas_claimcenterbill", save(bill("cas_claimcenterbill", kv))).getMessage();
    }

    @Test
    void onlyWaitingNoticesAreCancelled() {
        assertTrue(cancel("claimstatus", "2", "mergestatus", "0").contains("“待认领”状态"));
    }

    @Test
    void unclaimedPostingAndMergeBlock() {
        assertEquals("", cancel("claimstatus", "1", "mergestatus", "0"));
        assertTrue(cancel("claimstatus", "1", "mergestatus", "0", "isunclaim", true).contains("未认领入账"));
        assertTrue(cancel("claimstatus", "1", "mergestatus", "1").contains("不是未合并"));
    }
}
