/*
 * Writes refunds and re-notes on a payment bill, and their cancellations, back to the payables
 * app. buildRefundRenoteParam copies the payment bill's head and entry fields into a parameter
 * bean. writerBackAP sends that bean as JSON to the named ap service and throws when the reply
 * code is not "0". isArApSourceType tells whether a source type is an ar or ap one.
 */
package kd.fi.cas.business.writeback.ar;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.cas.business.writeback.ar.bean.RefundAndRenoteOrCancelParam;
import kd.fi.cas.business.writeback.ar.bean.Result;
import kd.fi.cas.business.writeback.consts.WriteBackOperateEnum;

/**
 * 付款单退款退票反写应付
 */
public class ArWriteBackHelper {

    /**
     * 由付款单及其分录构建反写应付参数
     */
    public static RefundAndRenoteOrCancelParam buildRefundRenoteParam(DynamicObject payBill, Long recId, WriteBackOperateEnum operate) {
        RefundAndRenoteOrCancelParam param = new RefundAndRenoteOrCancelParam();
        // The head id, bill number and source link are copied as stored. recId comes from the
        // caller and is not read from the bill.
        param.setPayBillId(payBill.getLong("id"));
        param.setPayBillNo(payBill.getString("billno"));
        param.setRecBillId(recId);
        param.setOperate(operate.getValue());
        param.setSourceBillType(payBill.getString("sourcebilltype"));
        param.setSourceBillId(payBill.getLong("sourcebillid"));
        List<RefundAndRenoteOrCancelParam.Entry> entries = new ArrayList<>();
        // One Entry is built per row of the "entry" collection, in row order. An empty collection
        // gives an empty list, not null.
        for (DynamicObject row : payBill.getDynamicObjectCollection("entry")) {
            RefundAndRenoteOrCancelParam.Entry entry = new RefundAndRenoteOrCancelParam.Entry();
            entry.setEntryId(row.getLong("id"));
            entry.setSourceBillId(row.getLong("e_sourcebillid"));
            entry.setSourceBillEntryId(row.getLong("e_sourcebillentryid"));
            // e_refundamt is copied as read, with no rounding and no sign check.
            entry.setRefundAmt(row.getBigDecimal("e_refundamt"));
            entries.add(entry);
        }
        param.setEntries(entries);
        return param;
    }

    /**
     * 调用应付服务反写，未通过时抛出异常
     */
    public static void writerBackAP(RefundAndRenoteOrCancelParam param, String serviceName) {
        // The app id is always ap, whatever the source type, and serviceName picks the service
        // within it.
        Object res = DispatchServiceHelper.invokeBizService("fi", "ap", serviceName, "writeBack", JSONObject.toJSONString(param));
        // As in the source-bill validation, a missing or null code counts as a refusal.
        Result result = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(res), Result.class);
        if (!"0".equals(result.getCode())) {
            throw new KDBizException(result.getErrorInfo());
        }
    }

    /**
     * 源单是否为应收应付单据
     */
    public static boolean isArApSourceType(String sourceBillType) {
        // This is a prefix match, so a type starting with ap_ or ar_ passes and one starting with
        // cas_ does not. A null type throws.
        return sourceBillType.startsWith("ap_") || sourceBillType.startsWith("ar_");
    }
}
