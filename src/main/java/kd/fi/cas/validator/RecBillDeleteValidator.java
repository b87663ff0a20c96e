/*
 * Checks receipt bills before deletion, adding one error message for each rule a bill breaks
 * instead of stopping at the first. Two batch queries run before the loop. One finds claim-center
 * bills of the change or appeal claim type. The other maps each source pay bill id to an
 * "inneraccount!biztype" string. Each bill is then checked for its voucher state, match flag,
 * claim origin, status, business source type and pay-bill collaboration. The option variables
 * byclaim, byfca, cdm_drafttradebill_ignore, tmc_tm and delrecpay each relax one check.
 */
package kd.fi.cas.validator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.business.errorcode.ReceivErrorCode;
import kd.fi.cas.business.opservice.impl.ValidateReclateOperation;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.ClaimTypeEnum;
import kd.fi.cas.enums.HotAccountEnum;
import kd.fi.cas.enums.PayAndRecBizTypeEnum;
import kd.fi.cas.helper.CasBotpHelper;

/**
 * Description 删除校验器
 */
public class RecBillDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Both lookups take the sourcebillid of every entity whatever its source type, so the
        // results can hold ids of other bill types. Membership is only tested after the source
        // type has been checked.
        Set<Long> claimBills = this.getClaimcenterbills();
        Map<Long, String> payBills = this.getPaybills();
        Map<String, String> param = this.getOption().getVariables();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            String hotAccount = info.getString("hotaccount");
            if (HotAccountEnum.HOTBILL.getValue().equals(hotAccount)) {
                if (info.getBoolean("isvoucher")) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("收款单已生成凭证，请先删除凭证", "RecBillDeleteImpl_1",
                            "fi-cas-business"));
                }
            }
            // 非认领调用时，已匹配过的收款单不允许删除
            String sourceBillType = info.getString("sourcebilltype");
            boolean flag = "true".equals(param.get("byclaim"));
            String matchFlag = info.getString("matchflag");
            // Any matchflag other than "0", null included, fails unless the byclaim option is
            // exactly "true".
            if (!"0".equals(matchFlag) && !flag) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("已匹配过的收款单不允许删除", "RecBillDeleteImpl_12",
                        "fi-cas-business"));
            }
            if ("cas_claimcenterbill".equals(sourceBillType)) {
                Long sourceBillId = info.getLong("sourcebillid");
                // The set holds only claims of the change or appeal type, so receipts from other
                // claims pass this check.
                if (claimBills.contains(sourceBillId)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("变更和申诉后生成的收款单，不允许删除", "RecBillDeleteImpl_2",
                            "fi-cas-business"));
                }
            }
            // 资金中台调用删除资金调拨单生成的收款单时，不校验单据状态
            if ("true".equals(param.get("byfca"))
                    && ("fca_transdownbill".equals(sourceBillType) || "fca_transupbill".equals(sourceBillType))) {
                // This empty statement skips the status check only when byfca is "true" and the
                // source is a fund transfer down or up bill; every other bill goes to the else
                // branch.
                ;
            } else {
                String billStatus = info.getString("billstatus");
                // 非暂存状态的收款单不允许删除
                if (!BillStatusEnum.SAVE.getValue().equals(billStatus)) {
                    // This message comes from the receipt error-code catalog, not from the
                    // resource lookup used by the other checks.
                    this.addErrorMessage(dataEntity, new ReceivErrorCode().STATUS_CANNOT_DELETE().getMessage());
                }
            }

            // The test is for the key's presence, so any value, even "false", turns this check
            // off.
            if (param.get("cdm_drafttradebill_ignore") == null && "cdm_drafttradebill"
                    .equals(sourceBillType)) {
                //如果是商业汇票业务处理生成的收款单，抛错
                this.addErrorMessage(dataEntity, ResManager.loadKDString("业务处理生成的收款单不能直接删除。",
                        "RecBillDeleteImpl_3",
                        "fi-cas-business"));
            }

            // The presence of tmc_tm turns off this check for all six treasury source types.
            if (param.get("tmc_tm") == null && ("tm_businessbill".equals(sourceBillType)
                    || "tm_structdeposit".equals(sourceBillType) || "tm_rateswap"
                    .equals(sourceBillType) || "tm_bond_fix".equals(
                    sourceBillType) || "tm_bond_float".equals(
                    sourceBillType) || "tm_forex_options".equals(sourceBillType))) {
                //如果是资金交易业务处理生成的收款单，抛错
                this.addErrorMessage(dataEntity, ResManager.loadKDString("业务处理生成的收款单不能直接删除。",
                        "RecBillDeleteImpl_3",
                        "fi-cas-business"));
            }
            // Claim-center receipts were handled above, so only other receipts get the pay-bill or
            // reverse-write check.
            if (!"cas_claimcenterbill".equals(sourceBillType)) {
                // 付款单下推生成的收款单按收付协同规则校验，其余校验源单反写
                if (CasBotpHelper.isPushedBy(info, "cas_paybill")) {
                    String paybillStr = payBills.get(info.getLong("sourcebillid"));
                    // The string is built by getPaybills. For example, "5!X", where X equals the
                    // FUNDS_UP value, gives an inner account (5 > 0) and fund-up type, so no error
                    // is raised even without delrecpay.
                    String[] paybillinfo = paybillStr.split("!");
                    boolean innerAcct = Long.parseLong(paybillinfo[0]) > 0;
                    boolean isFundUp = paybillinfo[1].equals(PayAndRecBizTypeEnum.FUNDS_UP.getValue());
                    // Deletion passes if delrecpay is "1", or if the source pay bill has both a
                    // positive inner account and the fund-up business type.
                    if (!"1".equals(param.get("delrecpay")) && !(innerAcct && isFundUp)) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("收付协同生成的收款单不能删除。",
                                "RecBillDeleteImpl_0",
                                "fi-cas-business"));
                    }
                } else {
                    // Receipts not pushed from a pay bill hand the source-bill reverse-write check
                    // to ValidateReclateOperation, passing "cas_paybill" as its list argument.
                    ValidateReclateOperation validateReclateOperation = new ValidateReclateOperation(info);
                    validateReclateOperation.srcBillReverseOpValidate(Collections.singletonList("cas_paybill"));
                }
            }
        }

    }

    /**
     * 查询变更和申诉生成的认领单，其下游收款单不允许直接删除
     */
    private Set<Long> getClaimcenterbills() {
        Set<Long> srcBillIds = Arrays.stream(this.dataEntities)
                                     .map(o -> o.getDataEntity().getLong("sourcebillid"))
                                     .collect(Collectors.toSet());
        // The filter is on an entry field, so a claim counts when any of its entries has the
        // change or appeal type. Only the ids come back.
        DynamicObjectCollection bills = QueryServiceHelper.query("cas_claimcenterbill", "id",
                new QFilter[]{new QFilter("id", "in", srcBillIds), new QFilter("entryentity.e_claimtype", "in",
                        new Object[]{ClaimTypeEnum.CHANGE.getValue(), ClaimTypeEnum.APPEAL.getValue()})});
        return bills.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 获取源付款单的内部账户与业务类型，格式为 内部账户!业务类型
     */
    private Map<Long, String> getPaybills() {
        Set<Long> srcBillIds = Arrays.stream(this.dataEntities)
                                     .map(o -> o.getDataEntity().getLong("sourcebillid"))
                                     .collect(Collectors.toSet());
        DynamicObjectCollection bills = QueryServiceHelper.query("cas_paybill",
                "id,inneraccount,paymenttype.biztype as biztype", new QFilter[]{new QFilter("id", "in", srcBillIds)});
        return bills.stream().collect(Collectors.toMap(o -> o.getLong("id"),
                o -> StringUtils.join(new Serializable[]{o.getLong("inneraccount"), "!", o.getLong("biztype")})));
    }

}
