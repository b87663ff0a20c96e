/*
 * Runs commitbe on cas_agentpaybill bills and checks the messages that stop them from going to the
 * bank. agent builds a bill that commits with no message: org 1, status C, amount 10 matching one
 * entry row of 10, a normal interface-enabled account of org 1, the bei channel and bank
 * settlement. commit first saves a finished cas_init for org 1, and each case overrides one field.
 */
package kd.fi.cas.validator;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.cas.OperationTestBase;

class AgentPayBillCommitBEValidatorTest extends OperationTestBase {

    private static DynamicObject org(long id) {
        return bill("bos_org", "id", id, "name", "Org" + id);
    }

    /**
     * Saves an account numbered ACC-id that is interface-enabled, normal and used by org 1. Name,
     * value pairs override these values.
     */
    private static DynamicObject acct(long id, Object... nv) {
        DynamicObject a = bill("bd_accountbanks", "id", id, "number", "ACC-" + id, "issetbankinterface", true,
                "acctstatus", "normal", "useorg", org(1));
        for (int i = 0; i < nv.length; i += 2) {
            a.set((String) nv[i], nv[i + 1]);
        }
        return save(a);
    }

    private static DynamicObject agent(Object... nv) {
        DynamicObject b = bill("cas_agentpaybill", "org", org(1), "billstatus", "C", "payamount", 10,
                "payeracctbank", acct(5), "paymentchannel", "bei",
                "settletype", bill("bd_settlementtype", "id", 3L, "settlementtype", "bank"));
        row(b, "entry", "payeebanknumber", "102", "recprovince", "P", "reccity", "C", "e_remark", "R",
                "e_amount", 10, "e_encryptamount", 10);
        for (int i = 0; i < nv.length; i += 2) {
            b.set((String) nv[i], nv[i + 1]);
        }
        return b;
    }

    private static String commit(DynamicObject b) {
        // Without this finished init record for org 1, the commit stops early, as the first test
        // shows for org 2.
        save(bill("cas_init", "org", org(1), "isfinishinit", true));
        return run("commitbe", "cas_agentpaybill", save(b)).getMessage();
    }

    @Test
    void commitStopsForAnOrgWithoutFinishedInit() {
        // No cas_init is saved in this test, so org 2 has no finished init and the message names
        // Org2.
        DynamicObject b = save(agent("org", org(2)));

        assertEquals("组织Org2的出纳系统未结束初始化，不能进行业务处理。", run("commitbe", "cas_agentpaybill", b).getMessage());
    }

    @Test
    void billsThatCannotGoToTheBankSayWhy() {
        assertEquals("", commit(agent()));
        assertTrue(commit(agent("billstatus", "B")).contains("只有已审核"));
        assertTrue(commit(agent("payamount", 0)).contains("必须大于零"));
        // The added second row has no e_remark, so the message names row 2 as missing its remark.
        assertTrue(commit(row(agent(), "entry", "payeebanknumber", "1", "recprovince", "P", "reccity", "C"))
                .contains("第2行附言为空"));
        assertTrue(commit(agent("payeracctbank", acct(6, "acctstatus", "closed"))).contains("账户ACC-6当前状态为已销户"));
        assertTrue(commit(agent("payeracctbank", acct(7, "issetbankinterface", false))).contains("ACC-7未开通银企互联"));
        // A header amount of 9 against the one row of 10 fails the sum check.
        assertTrue(commit(agent("payamount", 9)).contains("表头金额与分录金额合计不相等"));
        assertEquals("", commit(agent("isencryption", true)));

        // A bill with no account and one with ACC-9 not interface-enabled are committed together.
        // The result text names only ACC-9.
        DynamicObject noAccount = save(agent("payeracctbank", null));
        assertEquals("银行账户ACC-9未开通银企互联，不能提交银企。", run("commitbe", "cas_agentpaybill",
                new DynamicObject[]{noAccount, save(agent("payeracctbank", acct(9, "issetbankinterface", false)))}).getMessage());
    }

    @Test
    void tm018RequiresAnAccountOfTheOrg() {
        // Setting tm018 under the key cas/1/tm018 requires the account to be usable by the bill's
        // org. ACC-8 of org 2 is refused, while the default account of org 1 still passes.
        SystemParamServiceHelper.PARAMETERS.put("cas/1/tm018", Boolean.TRUE);

        assertEquals("", commit(agent()));
        assertEquals("银行账户ACC-8不是组织Org1的可用账户，不能提交银企。",
                commit(agent("payeracctbank", acct(8, "useorg", org(2)))));
    }

    @Test
    void dcepSettlementSkipsProvinceAndCityExceptForWallets() {
        DynamicObject dcep = bill("bd_settlementtype", "id", 4L, "settlementtype", "dcep");
        DynamicObject noPlace = bill("cas_agentpaybill");
        // This entry has no province or city. It passes under dcep settlement, but both dcep with
        // businesstype walletessay and the default bank settlement report row 1 without a
        // province.
        row(noPlace, "entry", "payeebanknumber", "102", "e_remark", "R", "e_amount", 10);

        assertEquals("", commit(agent("settletype", dcep, "entry", noPlace.get("entry"))));
        assertTrue(commit(agent("settletype", dcep, "entry", noPlace.get("entry"), "businesstype", "walletessay"))
                .contains("第1行收款行所在省为空"));
        assertTrue(commit(agent("entry", noPlace.get("entry"))).contains("第1行收款行所在省为空"));
    }
}
