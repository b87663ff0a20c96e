/*
 * Rechecks a source bill before a write-back. It loads the source by the bill's sourcebillid and
 * returns a message when the source is gone or, when asked, is not audited. It returns null when
 * the check passes. Callers share a single instance.
 */
package kd.fi.cas.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.business.writeback.consts.WriteBackOperateEnum;
import kd.fi.cas.enums.BillStatusEnum;

/**
 * 源单反写二次校验
 */
public class WriteBackServiceImpl {

    private static final WriteBackServiceImpl INSTANCE = new WriteBackServiceImpl();

    public static WriteBackServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 校验源单仍存在，checkStatus 时还须已审核；通过返回 null，否则返回提示
     */
    public String validate(DynamicObject bill, WriteBackOperateEnum operate, Class<?> consumer, String srcType, boolean checkStatus) {
        // The operate and consumer arguments are not read here. Only the source id and type decide
        // the load.
        DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(bill.getLong("sourcebillid"), srcType);
        if (srcBill == null) {
            return ResManager.loadKDString("源单已不存在，不允许操作。", "WriteBackServiceImpl_0", "fi-cas-business");
        }
        // Audited is status "C". A source in "A" or "B" fails when checkStatus is true, and the
        // message names its bill number.
        if (checkStatus && !BillStatusEnum.AUDIT.getValue().equals(srcBill.getString("billstatus"))) {
            return String.format(ResManager.loadKDString("源单%s不是已审核状态，不允许操作。", "WriteBackServiceImpl_1", "fi-cas-business"), srcBill.getString("billno"));
        }
        return null;
    }
}
