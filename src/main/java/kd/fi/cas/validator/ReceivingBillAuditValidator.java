/*
 * Checks each receipt in the batch before audit and adds one error for each missing field, naming
 * the bill number. A receipt lacking both its receiving type and any payer therefore gets two
 * messages. Emptiness follows EmptyUtil, so a blank payer name string counts as missing.
 */
package kd.fi.cas.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.cas.util.EmptyUtil;

/**
 * 收款单审核校验器：收款类型与付款人必须填写
 */
public class ReceivingBillAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            String billNo = info.getString("billno");
            if (EmptyUtil.isEmpty(info.get("receivingtype"))) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("收款单%s的收款类型为空，不能审核。",
                        "ReceivingBillAuditValidator_0", "fi-cas-business"), billNo));
            }
            // Either the payer reference or a typed payer name is enough.
            if (EmptyUtil.isEmpty(info.get("payer")) && EmptyUtil.isEmpty(info.get("payername"))) {
                // Reached only when both payer fields are empty; for example, payer null with
                // payername ACME passes.
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("收款单%s的付款人为空，不能审核。",
                        "ReceivingBillAuditValidator_1", "fi-cas-business"), billNo));
            }
        }
    }
}
