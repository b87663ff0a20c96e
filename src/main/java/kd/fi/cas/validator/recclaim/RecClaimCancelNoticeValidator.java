/*
 * Checks a claim notice before its claim notification is cancelled: it must still be waiting for
 * claims, must not have had an unclaimed posting, and must be unmerged. All three checks run for
 * every notice, and each failure adds its own error, so one notice can report up to three
 * messages.
 */
package kd.fi.cas.validator.recclaim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.fi.cas.enums.ClaimStatusEnum;
import kd.fi.cas.enums.MergeStatusEnum;
import kd.fi.cas.util.EmptyUtil;

// 取消发起收付款通知底层验证器
public class RecClaimCancelNoticeValidator extends AbstractValidator {
    @Override
    public void validate() {
        // An empty batch returns at once with no messages.
        if (EmptyUtil.isEmpty(this.dataEntities)) {
            return;
        }
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            // 已发起收款通知，并且为待认领的  才可取消通知认领
            String claimstatus = info.getString("claimstatus");
            if (!ClaimStatusEnum.WAIT.getValue().equals(claimstatus)) {
                String msg = ResManager.loadKDString("只有已发起收款认领通知，且处于“待认领”状态的，才能取消通知认领。", "RecClaimCancelNoticeValidator_0", "fi-cas-opplugin",
                        new Object[0]);
                this.addMessage(dataEntity, msg, ErrorLevel.Error);
            }
            Boolean isunclaims = info.getBoolean("isunclaim");
            // A notice already posted as unclaimed cannot be cancelled, even when its status is
            // waiting.
            if (isunclaims) {
                String msg = ResManager.loadKDString("通知单已经进行了未认领入账操作，无法取消通知认领。", "RecClaimCancelNoticeValidator_1", "fi-cas-opplugin",
                        new Object[0]);
                this.addMessage(dataEntity, msg, ErrorLevel.Error);
            }

            // 已合并的认领通知单不能取消认领
            String mergestatus = info.getString("mergestatus");
            // Only the exact unmerged value passes; any other merge status value is rejected.
            if (!StringUtils.equals(MergeStatusEnum.UNMARGE.getValue(), mergestatus)) {
                String msg = ResManager.loadKDString("通知单不是未合并状态，无法取消通知认领。", "RecClaimCancelNoticeValidator_2", "fi-cas-opplugin",
                        new Object[0]);
                this.addMessage(dataEntity, msg, ErrorLevel.Error);
            }
        }
    }
}
