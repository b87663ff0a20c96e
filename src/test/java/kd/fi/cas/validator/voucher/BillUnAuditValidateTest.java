/*
 * Checks that a voucher linked to an audited receipt or payment through sourcebilltype and
 * sourcebillid blocks unaudit, unless the voucher has hasreverse set. The helper returns the whole
 * result so that one case can test isSuccess instead of the message text.
 */
package kd.fi.cas.validator.voucher;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.fi.cas.OperationTestBase;

class BillUnAuditValidateTest extends OperationTestBase {

    private static OperationResult unaudit(String entity, boolean reversed) {
        DynamicObject bill = save(bill(entity, "billstatus", "C"));
        save(bill("gl_voucher", "sourcebilltype", entity, "sourcebillid", bill.getPkValue(),
                "isreverse", false, "hasreverse", reversed));
        return run("unaudit", entity, bill);
    }

    @Test
    void voucherBlocksUnauditOfReceipt() {
        assertTrue(unaudit("cas_recbill", false).getMessage().contains("单据已生成凭证，不能反审核。"));
    }

    @Test
    void reversedVoucherDoesNotBlock() {
        assertTrue(unaudit("cas_recbill", true).isSuccess());
    }

    @Test
    void voucherBlocksUnauditOfPayment() {
        assertTrue(unaudit("cas_paybill", false).getMessage().contains("单据已生成凭证，不能反审核。"));
    }
}
