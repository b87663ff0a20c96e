/*
 * Runs the audit operation on saved cas_recbill receipts and checks which receipts are rejected:
 * one without a receiving type, one with neither a payer reference nor a payer name, and a repeat
 * audit under the gl_intellexecschema option. Each test saves receipts, runs audit by id and
 * asserts on the returned messages.
 */
package kd.fi.cas.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.fi.cas.OperationTestBase;

class ReceivingBillAuditOpTest extends OperationTestBase {

    /**
     * Every receipt from this helper has payername ACME, so the payer check passes and only the
     * receiving type can fail.
     */
    private static DynamicObject receipt(String billNo, String status, Object receivingType) {
        return save(bill("cas_recbill", "billno", billNo, "billstatus", status, "payername", "ACME",
                "receivingtype", receivingType));
    }

    @Test
    void auditStopsOnTheReceiptWithoutReceivingType() {
        DynamicObject complete = receipt("REC-1", "B", bill("cas_receivingtype", "id", 7L));
        DynamicObject untyped = receipt("REC-2", "B", null);

        OperationResult result = run("audit", "cas_recbill", new DynamicObject[]{complete, untyped});

        // One bad receipt in a batch of two makes the whole result unsuccessful, yet only one
        // message appears, and it names REC-2.
        assertFalse(result.isSuccess());
        assertEquals(1, result.getMessages().size());
        assertTrue(result.getMessage().contains("REC-2"));
    }

    @Test
    void automaticAuditTakesOnlySubmittedReceipts() {
        DynamicObject saved = receipt("REC-3", "A", bill("cas_receivingtype", "id", 7L));

        assertTrue(run("audit", "cas_recbill", saved).isSuccess());
        // The first audit, without options, must succeed. The second, with the variable
        // gl_intellexecschema set to 1, must fail and name REC-3.
        OperationResult result = run("audit", "cas_recbill", saved, "gl_intellexecschema", "1");

        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("REC-3"));
    }

    @Test
    void aPayerReferenceStandsForThePayerName() {
        DynamicObject receipt = save(bill("cas_recbill", "billno", "REC-4", "billstatus", "B",
                "receivingtype", bill("cas_receivingtype", "id", 7L), "payer", bill("bd_customer", "id", 9L)));
        DynamicObject nobody = save(bill("cas_recbill", "billno", "REC-5", "billstatus", "B",
                "receivingtype", bill("cas_receivingtype", "id", 7L)));

        OperationResult result = run("audit", "cas_recbill", new DynamicObject[]{receipt, nobody});

        // REC-4 has only a payer reference and passes. REC-5 has neither payer field, so it gives
        // the one message.
        assertEquals(1, result.getMessages().size());
        assertTrue(result.getMessage().contains("REC-5"));
    }
}
