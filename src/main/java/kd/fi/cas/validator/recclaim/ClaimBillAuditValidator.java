/*
 * Checks each claim bill before audit against its claim notice. The bill must have claim detail
 * rows, and a notice with its claim number must exist in a status that fits the claim type. In
 * some partly or fully claimed cases the payer data must match the notice. Unless the org allows
 * excess claims, the claimed total must not exceed the notice's unclaimed amount. Unclaimed
 * amounts for the whole batch are read in one query before the loop and kept in a map keyed by
 * notice bill number, while the notice record itself is loaded per bill inside the loop. Each
 * failed check adds an error message instead of stopping, so one bill can collect several; only a
 * missing notice skips the rest of that bill's checks.
 */
package kd.fi.cas.validator.recclaim;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.enums.BusinessTypeEnum;
import kd.fi.cas.enums.ClaimStatusEnum;
import kd.fi.cas.enums.ClaimTypeEnum;
import kd.fi.cas.helper.SystemParameterHelper;

/**
 * 认领单审核
 */
public class ClaimBillAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 校验项1.判断是否有认领明细数据
        // 校验项2.判断认领单上通知单是否有效
        // 校验项3.判断认领单收付款人信息是否一致
        // 校验项4.未开启超额认领时，认领金额不能大于通知单的未认领金额
        Set<String> claimNoSet = Arrays.stream(dataEntities).map((o)->{
            // The claim numbers of every bill in the batch are deduplicated by the set and feed
            // the single in-query below.
            DynamicObject claimData = o.getDataEntity();
            return claimData.getString("claimno");
        }).collect(Collectors.toSet());

        QFilter qFilter = new QFilter("billno", "in", claimNoSet);
        DynamicObjectCollection claimAnnounceDc = QueryServiceHelper.query("cas_claimannounce", "billno,unclaimamount", qFilter.toArray());
        // Maps each announcement's bill number to its unclaimed amount; a claim number with no
        // announcement row gets no entry here and is treated as zero later.
        Map<String, BigDecimal> unClaimAmountMap = claimAnnounceDc.stream().collect(Collectors.toMap((o) -> o.getString("billno"), (v) -> v.getBigDecimal("unclaimamount")));
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject claimData = data.getDataEntity();
            // 校验项1
            DynamicObjectCollection claimEntryCol =  claimData.getDynamicObjectCollection("entryentity");
            // A null or empty detail collection only adds an error; the checks below still run for
            // this bill.
            if(claimEntryCol == null || claimEntryCol.size() < 1){
                String msg = ResManager.loadKDString("请填写认领单，收款认领明细数据。",
                        "ClaimBillSubmitValidator_1", "fi-cas-opplugin",
                        new Object[0]);
                this.addMessage(data, msg, ErrorLevel.Error);
            }

            // 校验项2
            String claimno = claimData.getString("claimno");
            QFilter billnoQf = new QFilter("billno", "=", claimno);
            // The notice is looked up by claim number, and only the first result is used for the
            // status and payer comparisons.
            DynamicObject[] bills = BusinessDataServiceHelper.load("cas_claimcenterbill"
                    , "id,claimstatus,recpaytype,paymenttype,recpayer", new QFilter[]{billnoQf});
            if(bills == null || bills.length ==0){
                String msg = ResManager.loadKDString("认领单已取消通知认领。",
                        "ClaimBillSubmitValidator_5", "fi-cas-opplugin",
                        new Object[0]);
                this.addMessage(data, msg, ErrorLevel.Error);
                // Without a notice there is no status to compare, so the remaining checks for this
                // bill are skipped.
                continue;
            }

            String claimtype = claimData.getString("claimtype");
            DynamicObject cas_claimnoticebill = bills[0];
            String claimstatus = cas_claimnoticebill.getString("claimstatus");
            // The allowed notice statuses depend on the claim type. A plain claim needs waiting,
            // partly claimed or claimed. A change needs confirmed or changing. An appeal or
            // adjustment needs confirmed or appealing. Any other claim type has no status rule
            // here.
            if(StringUtils.equals(claimtype, ClaimTypeEnum.CLAIM.getValue())) {
                if(!(ClaimStatusEnum.WAIT.getValue().equals(claimstatus)) &&
                        !(ClaimStatusEnum.PART.getValue().equals(claimstatus))&&
                        !(ClaimStatusEnum.CLAIMED.getValue().equals(claimstatus))){
                    String msg = ResManager.loadKDString("通知单不为待认领、部分认领、已认领，无法审核认领单，请进行申诉处理。",
                            "ClaimBillSubmitValidator_7", "fi-cas-opplugin",
                            new Object[0]);
                    this.addMessage(data, msg, ErrorLevel.Error);
                }
            }
            if(StringUtils.equals(claimtype, ClaimTypeEnum.CHANGE.getValue())) {
                if(!(ClaimStatusEnum.SURE.getValue().equals(claimstatus)) &&
                        !(ClaimStatusEnum.CHANGE.getValue().equals(claimstatus))){
                    String msg = ResManager.loadKDString("认领通知单不为已确认、变更中的状态，无法审核变更单。",
                            "ClaimBillSubmitValidator_8", "fi-cas-opplugin",
                            new Object[0]);
                    this.addMessage(data, msg, ErrorLevel.Error);
                }
            }
            if(StringUtils.equals(claimtype, ClaimTypeEnum.APPEAL.getValue()) ||
                    StringUtils.equals(claimtype, ClaimTypeEnum.ADJUST.getValue())) {
                if(!(ClaimStatusEnum.SURE.getValue().equals(claimstatus)) &&
                        !(ClaimStatusEnum.APPEAL.getValue().equals(claimstatus))){
                    String msg = ResManager.loadKDString("通知单不为已确认、申诉中，无法审核申诉单。",
                            "ClaimBillSubmitValidator_9", "fi-cas-opplugin",
                            new Object[0]);
                    this.addMessage(data, msg, ErrorLevel.Error);
                }
            }

            // 校验项3
            BigDecimal payAmount = claimData.getBigDecimal("payamount");
            // Payer consistency is checked only when the notice is partly or fully claimed and the
            // bill's pay amount is exactly zero; then both payment type and payer must equal the
            // notice's values.
            if((ClaimStatusEnum.PART.getValue().equals(claimstatus))||(ClaimStatusEnum.CLAIMED.getValue().equals(claimstatus)) ){
                if(payAmount.compareTo(BigDecimal.ZERO) == 0){
                    String paymenttype = cas_claimnoticebill.getString("paymenttype");
                    String recpayer = cas_claimnoticebill.getString("recpayer");
                    String paymenttypeStr = claimData.getString("paymenttype");
                    String recpayerStr = claimData.getString("recpayer");
                    if(!StringUtils.equals(paymenttypeStr, paymenttype) || !StringUtils.equals(recpayerStr, recpayer)){
                        String msg = ResManager.loadKDString("认领通知单与认领单付款人数据存在不一致。",
                                "ClaimBillSubmitValidator_3", "fi-cas-opplugin",
                                new Object[0]);
                        this.addMessage(data, msg, ErrorLevel.Error);
                    }
                }
            }

            // 校验项4
            boolean isExcess = SystemParameterHelper.getParameterBoolean(claimData.getDynamicObject("org").getLong("id"), "cs120");
            if(!isExcess && StringUtils.equals(claimtype, ClaimTypeEnum.CLAIM.getValue())) {
                String businessType = claimData.getString("businesstype");
                BigDecimal sumActamt = BigDecimal.ZERO;
                // A pay business type sums e_payactamt over payentity, and receipt or
                // receipt-ticket types sum e_actamt over entryentity; any other business type
                // leaves the sum at zero, so the check cannot fail.
                if (BusinessTypeEnum.PAY.getValue().equals(businessType)){
                    DynamicObjectCollection entryEntity = claimData.getDynamicObjectCollection("payentity");
                    for(DynamicObject dynamicObject : entryEntity){
                        BigDecimal e_payActAmt = dynamicObject.getBigDecimal("e_payactamt");
                        sumActamt = sumActamt.add(e_payActAmt);
                    }
                } else if (BusinessTypeEnum.REC.getValue().equals(businessType)
                        || BusinessTypeEnum.RECTICKET.getValue().equals(businessType)) {
                    DynamicObjectCollection entryentity = claimData.getDynamicObjectCollection("entryentity");
                    for (DynamicObject dynamicObject : entryentity) {
                        BigDecimal e_actamt = dynamicObject.getBigDecimal("e_actamt");
                        sumActamt = sumActamt.add(e_actamt);
                    }
                }

                BigDecimal unClaimAmount = BigDecimal.ZERO;
                // A claim number absent from the batched query counts as zero unclaimed, so any
                // non-zero claimed total then fails.
                if(unClaimAmountMap.get(claimno) != null){
                    unClaimAmount = unClaimAmountMap.get(claimno);
                }

                // Magnitudes are compared so the sign does not matter. Rows of -300 and -200 sum
                // to -500; against an unclaimed 400 this gives 500 - 400 = 100 > 0, an error,
                // while a sum of 400 gives 0 and passes.
                BigDecimal diff = sumActamt.abs().subtract(unClaimAmount.abs());
                if(diff.compareTo(BigDecimal.ZERO) > 0){
                    String msg = ResManager.loadKDString("该认领通知单存在其他的已审核认领处理单，本次认领金额大于实际的未认领金额，请确认。",
                            "ClaimBillAuditValidator_0", "fi-cas-opplugin",
                            new Object[0]);
                    this.addMessage(data, msg, ErrorLevel.Error);
                }

            }
        }

    }
}
