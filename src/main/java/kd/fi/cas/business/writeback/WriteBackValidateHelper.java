/*
 * Runs the pre-check side of a write-back. It sends the task built for a write-back to the source
 * app's validate method and turns any result code other than "0" into a KDBizException. It also
 * says which source types the first-level check covers and whether a source type is an expense
 * one.
 */
package kd.fi.cas.business.writeback;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.cas.business.writeback.ar.bean.Result;
import kd.fi.cas.business.writeback.consts.WriteBackOperateEnum;

/**
 * 源单反写校验
 */
public class WriteBackValidateHelper {

    /**
     * 询问源单所属应用是否接受本次操作，不接受时抛出异常
     */
    public static void writeBackValidate(DynamicObject bill, WriteBackOperateEnum operate, Class<?> consumer, Map<String, Object> param) {
        String srcType = bill.getString("sourcebilltype");
        String appId = EntityMetadataCache.getDataEntityType(srcType).getAppId();
        Object res = DispatchServiceHelper.invokeBizService("fi", appId, "WriteBackService", "validate", WriteBackTaskHelper.toTask(bill, srcType, operate, consumer, param));
        // The reply goes through JSON and back so that it maps onto Result. A reply with a null
        // code also fails the check.
        Result result = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(res), Result.class);
        if (!"0".equals(result.getCode())) {
            throw new KDBizException(result.getErrorInfo());
        }
    }

    /**
     * 一级校验已完整覆盖的源单类型
     */
    public static Set<String> getOldValidateTypeBills() {
        // The set holds only ap_payapply and cannot be changed.
        return Collections.singleton("ap_payapply");
    }

    /**
     * 源单是否为费用报销单据
     */
    public static boolean isErValidateBill(String sourceBillType) {
        // Any type that starts with er_ counts, and the match is case-sensitive. A null type
        // throws NullPointerException.
        return sourceBillType.startsWith("er_");
    }
}
