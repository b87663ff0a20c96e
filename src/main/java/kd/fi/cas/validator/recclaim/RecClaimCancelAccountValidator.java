/*
 * Guards cancelling a confirmed claim result on a claim notice. The notice must be confirmed. It
 * is rejected when any detail row holds a claim type other than a plain claim while the pay amount
 * is zero. It is also rejected when a receipt or payment bill sourced from the notice has moved
 * past saved status. Bills in the status excluded by the query filter are ignored, and each of the
 * three bill checks reports at most one message because of the break.
 */
package kd.fi.cas.validator.recclaim;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.ClaimStatusEnum;
import kd.fi.cas.enums.ClaimTypeEnum;

// 取消认领结果校验器
public class RecClaimCancelAccountValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            // 认领通知单必须是已确认状态 只有通知单在已确定的时候才能进行取消认领结果操作
            String claimstatus = info.getString("claimstatus");
            if (!ClaimStatusEnum.SURE.getValue().equals(claimstatus)) {
                String msg = ResManager.loadKDString("只有认领通知单状态为“已确认”的才能进行取消认领结果操作。", "RecClaimCancelAccountValidator_0", "fi-cas-opplugin",
                        new Object[0]);
                this.addMessage(dataEntity, msg, ErrorLevel.Error);
            }

            // 认领单 不存在已退款认领或 已核销认领
            BigDecimal payAmount = info.getBigDecimal("payamount");
            DynamicObjectCollection entrys = info.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entrys) {
                String claimType = entry.getString("e_claimtype");
                // A non-zero payamount turns this rule off for every row; otherwise the first
                // non-claim row names its type in the message and ends the scan.
                if (!ClaimTypeEnum.CLAIM.getValue().equals(claimType) && payAmount.compareTo(BigDecimal.ZERO) == 0) {
                    this.addMessage(dataEntity, String.format(ResManager.loadKDString("认领通知单已发生%s，不能取消确认认领结果。", "RecClaimCancelAccountValidator_2", "fi-cas-opplugin",
                            new Object[0]), ClaimTypeEnum.getName(claimType)), ErrorLevel.Error);
                    break;
                }
            }

            // 不存在非暂存状态的收款单
            DynamicObject[] recBills = BusinessDataServiceHelper.load("cas_recbill",
                    "id,billstatus,hotaccount",
                    new QFilter[]{new QFilter("sourcebillid", "=", info.getPkValue()),
                            new QFilter("billstatus", "!=", BillStatusEnum.CHARGEBANK.getValue())});

            // Receipts are matched by sourcebillid equal to the notice's primary key, leaving out
            // the status excluded in the filter.
            if (recBills != null && recBills.length > 0) {
                for (DynamicObject recBill : recBills) {
                    // A receipt counts as an unclaimed posting only when the notice is flagged
                    // isunclaim and the receipt is flagged hotaccount. Such receipts and saved
                    // ones are tolerated, and the first other receipt raises the error.
                    boolean isUnclaimedPosting = info.getBoolean("isunclaim") && recBill.getBoolean("hotaccount");
                    // 收款单由于 未认领入账产生的收款单判断不进去状态
                    if (isUnclaimedPosting || BillStatusEnum.SAVE.getValue().equals(recBill.getString("billstatus"))) {
                        continue;
                    }
                    this.addMessage(dataEntity,  ResManager.loadKDString("收款单非暂存状态，不能取消确认认领结果。", "RecClaimCancelAccountValidator_1", "fi-cas-opplugin",
                            new Object[0]), ErrorLevel.Error);
                    break;
                }
            }

            // 不存在非暂存状态的付款单
            DynamicObject[] payBills = BusinessDataServiceHelper.load("cas_paybill",
                    "id,billstatus,sourcebilltype,sourcebillid",
                    new QFilter[]{new QFilter("sourcebillid", "=", info.getPkValue()),
                            new QFilter("billstatus", "!=", BillStatusEnum.CHARGEBANK.getValue())});
            if (recBills != null && payBills.length > 0) {
                // Payment bills get no unclaimed-posting exemption: only saved ones are skipped.
                for (DynamicObject payBill : payBills) {
                    if (BillStatusEnum.SAVE.getValue().equals(payBill.getString("billstatus"))) {
                        continue;
                    }
                    this.addMessage(dataEntity,  ResManager.loadKDString("付款单非暂存状态，不能取消确认认领结果。", "RecClaimCancelAccountValidator_3", "fi-cas-opplugin",
                            new Object[0]), ErrorLevel.Error);
                    break;
                }
            }
        }
    }
}
