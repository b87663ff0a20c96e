/*
 * Submits cas_agentpaybill bills marked iscrosspay and checks the messages raised against their
 * cas_crosstrantype: the supported payment currency, cross-currency permission, the same-bank
 * limit and country rules. Each bill starts with currency and dpcurrency both set to reference 1
 * and with the given type. Later name, value pairs override fields before the bill is saved and
 * submitted.
 */
package kd.fi.cas.validator;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.fi.cas.OperationTestBase;

class AgentCrossSubmitValidatorTest extends OperationTestBase {

    /**
     * Every reference in these tests, currencies included, is a bd_country object with the given
     * id and fields.
     */
    private static DynamicObject ref(long id, Object... nv) {
        DynamicObject o = bill("bd_country", nv);
        o.set("id", id);
        return o;
    }

    /**
     * Builds a type whose named list holds one row with fbasedataid set to the supported id. The
     * tests pass currency, country, or x when the list does not matter.
     */
    private static DynamicObject type(String list, long supported, Object... nv) {
        return row(bill("cas_crosstrantype", nv), list, "fbasedataid", ref(supported));
    }

    private static OperationResult submit(DynamicObject type, Object... nv) {
        DynamicObject b = bill("cas_agentpaybill", "iscrosspay", true, "currency", ref(1), "dpcurrency", ref(1),
                "crosstrantype", type);
        for (int i = 0; i < nv.length; i += 2) {
            b.set((String) nv[i], nv[i + 1]);
        }
        return run("submit", "cas_agentpaybill", save(b));
    }

    @Test
    void submitRejectsAPaymentCurrencyTheTypeDoesNotSupport() {
        // The type supports only currency 2 while the bill pays in 1, so submit fails.
        OperationResult result = submit(type("currency", 2, "iscrosscurrency", true));

        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("不支持付款币别"));
    }

    @Test
    void aMultiCurrencyBillPaysInItsPaymentCurrency() {
        // Paying in dpcurrency 2 with isdiffcur passes when the type allows cross-currency. The
        // same bill under a type without iscrosscurrency gives exactly one cross-currency message.
        assertTrue(submit(type("currency", 2, "iscrosscurrency", true), "isdiffcur", true, "dpcurrency", ref(2))
                .isSuccess());

        OperationResult result = submit(type("currency", 2), "isdiffcur", true, "dpcurrency", ref(2));
        assertEquals(1, result.getMessages().size());
        assertTrue(result.getMessage().contains("不支持跨币别交易"));
    }

    @Test
    void sameBankComparesSwiftPrefixesAndUnionNumberPrefixes() {
        // The payer bank has swift code ABCDUS33 and union number 102100. The four rows mix
        // matching and differing swift and bank number prefixes, and the last row uses the short
        // values EFG and 10.
        DynamicObject b = bill("cas_agentpaybill", "payerbank", bill("bd_bebank", "swift_code", "ABCDUS33",
                "union_number", "102100"));
        row(b, "entry", "recswiftcode", "ABCDGB2L", "payeebanknumber", "102999");
        row(b, "entry", "recswiftcode", "EFGHGB2L");
        row(b, "entry", "payeebanknumber", "103100");
        row(b, "entry", "recswiftcode", "EFG", "payeebanknumber", "10");

        OperationResult result = submit(type("x", 1, "iscrosscurrency", true, "islimitsamebank", true),
                "payerbank", b.get("payerbank"), "entry", b.get("entry"));

        // Exactly two of the four rows must give same-bank messages.
        assertEquals(2, result.getMessages().size());
        assertTrue(result.getMessage().contains("限定同行交易"));
    }

    @Test
    void countriesAreTheTypesListOrElseThePayersCountry() {
        // The rows name country 10, country 11 called Mars, and no country.
        DynamicObject b = row(bill("cas_agentpaybill"), "entry", "reccountry", ref(10));
        row(b, "entry", "reccountry", ref(11, "name", "Mars"));
        row(b, "entry");

        OperationResult listed = submit(type("country", 10, "iscrosscurrency", true, "iscountry", true),
                "entry", b.get("entry"));
        OperationResult same = submit(type("x", 1, "iscrosscurrency", true), "paycountry", ref(10),
                "entry", b.get("entry"));

        // With the type's country list holding only 10, the sole message text names Mars. Without
        // a list and with payer country 10, one message says payer and payee countries are the
        // same.
        assertEquals("所选交易类型支持的国家或地区不包括“Mars”。", listed.getMessage());
        assertEquals(1, same.getMessages().size());
        assertTrue(same.getMessage().contains("收付款方国家或地区相同"));
    }
}
