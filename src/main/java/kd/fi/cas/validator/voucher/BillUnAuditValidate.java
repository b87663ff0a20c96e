/*
 * Checks each bill in the batch separately: it finds the vouchers built from that bill, keeps only
 * those in gl_voucher that are neither a reversal nor already reversed, and adds an error to the
 * bill if any remain.
 */
package kd.fi.cas.validator.voucher;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.ext.fi.ai.DapVoucherUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.helper.CasHelper;

/**
 * 单据 反审核 校验器：单据已生成未冲销的凭证时不允许反审核
 */
public class BillUnAuditValidate extends AbstractValidator {


    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            // Looks up one bill at a time, by its primary key and its entity type name.
            Set<Long> vouchers = DapVoucherUtil.getBuildVch(Collections.singleton(bill.getPkValue()), bill.getDynamicObjectType().getName());
            // Loads only ids; both flags must be "0", so a voucher that has been reversed does not
            // block the bill.
            DynamicObject[] voucherObjs = BusinessDataServiceHelper.load("gl_voucher", "id", new QFilter[]{
                    new QFilter("id", "in", vouchers),
                    new QFilter("isreverse", "=", "0"),
                    new QFilter("hasreverse", "=", "0")
            });
            // No matching vouchers means the bill passes without a message.
            if (!CasHelper.isEmpty(voucherObjs)) {
                this.addMessage(dataEntity, ResManager.loadKDString("单据已生成凭证，不能反审核。", "BillUnAuditValidate_0", "fi-cas-opplugin"), ErrorLevel.Error);
            }
        }
    }
}
