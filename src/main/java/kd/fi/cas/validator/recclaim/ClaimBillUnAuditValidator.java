/*
 * Checks each claim bill before unaudit: it must be audited, its claim notice must exist, it must
 * not already be confirmed, and the notice status must fit the bill's claim type. As on the audit
 * side, the checks only add error messages, so a bill can collect several, and a missing notice
 * skips the rest. The rules here are narrower than at audit: a change bill needs the notice still
 * changing, and an appeal or adjustment needs it still appealing. An appeal is also blocked while
 * another matching claim bill is in progress.
 */
package kd.fi.cas.validator.recclaim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.ClaimHandleStatusEnum;
import kd.fi.cas.enums.ClaimStatusEnum;
import kd.fi.cas.enums.ClaimTypeEnum;
import kd.fi.cas.util.EmptyUtil;

/**
 * 认领单反审核
 */
public class ClaimBillUnAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 校验项1.判断是否是已审核状态
        // 校验项2.判断认领单上通知单是否有效
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject claimData = data.getDataEntity();
            // 校验项1
            String billstatus = claimData.getString("billstatus");
            // A bill that is not audited gets an error but still goes through the remaining
            // checks.
            if(!BillStatusEnum.AUDIT.getValue().equals(billstatus)){
                String msg = ResManager.loadKDString("只有已审核的单据才能执行反审核操作。",
                        "ClaimBillUnSubmitValidator_0", "fi-cas-opplugin",
                        new Object[0]);
                this.addMessage(data, msg, ErrorLevel.Error);
            }

            // 校验项2
            String claimno = claimData.getString("claimno");
            QFilter billnoQf = new QFilter("billno", "=", claimno);
            // The notice is found by claim number, and only the first result's claimstatus is
            // used.
            DynamicObject[] cas_claimnoticebills = BusinessDataServiceHelper.load("cas_claimcenterbill"
                    , "id,claimstatus", new QFilter[]{billnoQf});
            if(cas_claimnoticebills.length < 1){
                String msg = ResManager.loadKDString("未找到对应通知单。",
                        "ClaimBillUnSubmitValidator_1", "fi-cas-opplugin",
                        new Object[0]);
                this.addMessage(data, msg, ErrorLevel.Error);
                continue;
            }
            String claimstatus = cas_claimnoticebills[0].getString("claimstatus");

            String claimtype = claimData.getString("claimtype");
            String handlestatus = claimData.getString("handlestatus");
            // A claimed handle status blocks unaudit for every claim type, and the notice status
            // checks below still run.
            if(StringUtils.equals(handlestatus, ClaimHandleStatusEnum.CLAIMED.getValue())){
                String msg = ResManager.loadKDString("已确认的认领单无法反审核。",
                        "ClaimBillUnSubmitValidator_4", "fi-cas-opplugin",
                        new Object[0]);
                this.addMessage(data, msg, ErrorLevel.Error);
            }
            // A plain claim may be unaudited while the notice is waiting, partly claimed or
            // claimed, the same set that audit accepts.
            if(StringUtils.equals(claimtype, ClaimTypeEnum.CLAIM.getValue())) {
                if(!(ClaimStatusEnum.WAIT.getValue().equals(claimstatus)) &&
                        !(ClaimStatusEnum.PART.getValue().equals(claimstatus))&&
                        !(ClaimStatusEnum.CLAIMED.getValue().equals(claimstatus))){
                    String msg = ResManager.loadKDString("通知单不为待认领、部分认领、已认领，无法反审核认领单。",
                            "ClaimBillUnSubmitValidator_5", "fi-cas-opplugin",
                            new Object[0]);
                    this.addMessage(data, msg, ErrorLevel.Error);
                }
            }
            if(StringUtils.equals(claimtype, ClaimTypeEnum.CHANGE.getValue())) {
                // Audit also accepts confirmed, but here a change bill needs the notice in
                // changing status.
                if(!(ClaimStatusEnum.CHANGE.getValue().equals(claimstatus))){
                    String msg = ResManager.loadKDString("通知单不为变更中，无法反审核变更单。",
                            "ClaimBillUnSubmitValidator_6", "fi-cas-opplugin",
                            new Object[0]);
                    this.addMessage(data, msg, ErrorLevel.Error);
                }
            }
            if(StringUtils.equals(claimtype, ClaimTypeEnum.APPEAL.getValue()) ||
                    StringUtils.equals(claimtype, ClaimTypeEnum.ADJUST.getValue())) {
                if(!(ClaimStatusEnum.APPEAL.getValue().equals(claimstatus))){
                    String msg = ResManager.loadKDString("通知单不为申诉中，无法反审核申诉单或调整单。",
                            "ClaimBillUnSubmitValidator_7", "fi-cas-opplugin",
                            new Object[0]);
                    this.addMessage(data, msg, ErrorLevel.Error);
                }
            }
            // For appeals only, any claim bill with the same claim number, a not-claimed handle
            // status and bill status H blocks unaudit; adjustments skip this query.
            if(StringUtils.equals(claimtype, ClaimTypeEnum.APPEAL.getValue())) {
                QFilter qFilter = new QFilter("claimno", "=", claimno);
                qFilter.and((new QFilter("handlestatus", "=", ClaimHandleStatusEnum.NOTCLAIM.getValue())))
                        .and((new QFilter("billstatus", "=", "H")));
                DynamicObject[] claimbills = BusinessDataServiceHelper.load("cas_claimbill", "id", new QFilter[]{qFilter});
                if(EmptyUtil.isNoEmpty(claimbills)){
                    String msg = ResManager.loadKDString("申诉已在处理中，不能进行反审核。如有问题，可联系认领结果确认人员进行驳回。",
                            "ClaimBillUnSubmitValidator_8", "fi-cas-opplugin",
                            new Object[0]);
                    this.addMessage(data, msg, ErrorLevel.Error);
                }
            }
        }

    }
}
