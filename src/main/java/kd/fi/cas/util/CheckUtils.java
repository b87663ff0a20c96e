package kd.fi.cas.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 单据数据校验工具类
 */
public class CheckUtils {

    /**
     * Throws when the head amount differs, by compareTo, from the sum of the given field over the
     * bill's "entry" rows.
     */
    public static void checkAmtEqualEAmt(DynamicObject bill, String amountProp, String entryAmountProp) {
        BigDecimal entryAmount = BigDecimal.ZERO;
        // No "entry" rows sums to zero, so the head amount must then be zero.
        for (DynamicObject row : bill.getDynamicObjectCollection("entry")) {
            // A null amount on a row makes add throw.
            entryAmount = entryAmount.add(row.getBigDecimal(entryAmountProp));
        }
        // compareTo ignores scale: rows of 3.50 and 6.5 sum to 10.00, which matches a head amount
        // of 10.
        if (bill.getBigDecimal(amountProp).compareTo(entryAmount) != 0) {
            throw new KDBizException(ResManager.loadKDString("表头金额与分录金额合计不相等。", "CheckUtils_0", "fi-cas-business"));
        }
    }
}
