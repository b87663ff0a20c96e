/*
 * Rejects each bill in the validated batch whose billstatus differs from the submit value of
 * BillStatusEnum, adding one error that names its bill number. The loop keeps going after a
 * failure, so a batch with several non-submitted bills gets one message per bill.
 */
package kd.fi.cas.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.cas.enums.BillStatusEnum;

/**
 * 智能执行自动审核校验器：只有已提交的单据才能自动审核
 */
public class BillAutoAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            if (!BillStatusEnum.SUBMIT.getValue().equals(info.getString("billstatus"))) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("单据%s不是已提交状态，自动审核只处理已提交的单据。",
                        "BillAutoAuditValidator_0", "fi-cas-business"), info.getString("billno")));
            }
        }
    }
}
