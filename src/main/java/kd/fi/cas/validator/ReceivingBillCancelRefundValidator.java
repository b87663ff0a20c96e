/*
 * Checks that each receiving bill's refund or re-note may be cancelled. Per-bill problems become
 * validator messages, while some conditions throw and stop the whole batch. validate first
 * batch-loads the payment bills and agent pay bills that point back to the receiving bills through
 * refundbillid, plus the fee-bill payment history built by queryPayBillsForFeeBill, and then walks
 * each receiving bill in turn. For each bill it checks distributed-transaction locks, the isrefund
 * flag, upstream source rules, the letter-of-credit arrival history and fee-bill rules. It then
 * calls a remote AP validation service and runs write-back validation for the linked payment bill
 * and agent bill. exceptionProcess turns caught write-back exceptions into error messages and
 * marks the validation result as failed.
 */
package kd.fi.cas.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.kdtx.sdk.check.TxCheckUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.business.service.WriteBackServiceImpl;
import kd.fi.cas.business.writeback.AgentWriteBackConsumer;
import kd.fi.cas.business.writeback.PaymentDisposeConsumer;
import kd.fi.cas.business.writeback.WriteBackValidateHelper;
import kd.fi.cas.business.writeback.ar.ArWriteBackHelper;
import kd.fi.cas.business.writeback.ar.bean.RefundAndRenoteOrCancelParam;
import kd.fi.cas.business.writeback.ar.bean.Result;
import kd.fi.cas.business.writeback.consts.WriteBackOperateEnum;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.helper.CasHelper;
import kd.fi.cas.util.EmptyUtil;

/**
 * 收款处理单取消退款退票校验
 */
public class ReceivingBillCancelRefundValidator extends AbstractValidator {

    /**
     * Properties loaded for agent pay bills; entry-level fields such as refundbillid and
     * refundtype are read per entry to match an entry to its receiving bill and to choose between
     * cancel-refund and cancel-re-note.
     */
    private static final String[] agentBillSelProps = {"refundbillid", "refundtype", "sourcebilltype", "e_issuccess", "e_isrefund", "e_refundamt", "e_refunddes", "sourceentryid"};

    @Override
    public void validate() {
        // 批量查询出付款处理单
        List<Long> recIds = Arrays.stream(this.dataEntities)
                .map(dataEntity -> {
                    DynamicObject recBill = dataEntity.getDataEntity();
                    return recBill.getLong("id");
                }).collect(Collectors.toList());
        QFilter filter = new QFilter("refundbillid", "in", recIds);
        DynamicObject[] payBills = BusinessDataServiceHelper.load("cas_paybill",
                "refundbillid,sourcebillid,billno,sourcebillnumber,sourcebilltype,billstatus,entry.e_sourcebillid,entry.e_sourcebillentryid,entry.e_refundamt,entry.id", new QFilter[]{filter});
        // Keys payment bills by the receiving bill they refund; when several payment bills point
        // at the same receiving bill, the merge function keeps the first one returned by the load,
        // so only that one is checked below.
        Map<Long, DynamicObject> idToPayBillMap = Arrays.stream(payBills).collect(Collectors.toMap(payBill -> payBill.getLong("refundbillid"), payBill -> payBill, (first, second) -> first));

        //批量查询出费用明细单对应的付款处理单，按创建时间倒序
        Map<Long, List<DynamicObject>> payBillsForFeeBillMap = queryPayBillsForFeeBill(payBills);

        //代发单
        filter = new QFilter("entry.refundbillid", "in", recIds);
        // Agent bills are matched through their entries, because refundbillid is an entry field
        // here rather than a header field.
        DynamicObject[] agentBills = BusinessDataServiceHelper.load("cas_agentpaybill",
                String.join(",", agentBillSelProps), new QFilter[]{filter});
        Map<Long, DynamicObject> idToAgentBillMap = new HashMap(agentBills.length);
        // Maps each receiving bill id to the agent bill whose entry refunds it; the recIds check
        // drops entries pointing at receiving bills outside this batch, and a later agent bill
        // overwrites an earlier one for the same id.
        Arrays.stream(agentBills).forEach(
                agentBill -> {
                    DynamicObjectCollection entries = agentBill.getDynamicObjectCollection("entry");
                    entries.stream().forEach(
                            row -> {
                                Long recId = row.getLong("refundbillid");
                                if (CasHelper.isNotEmpty(recId) && recIds.contains(recId)) {
                                    idToAgentBillMap.put(recId, agentBill);
                                }
                            }
                    );
                }
        );

        // Source bill types that block cancellation when the linked payment bill is already in
        // re-note status.
        List<String> tradeBillType = Arrays.asList("fl_rentpaybill", "lc_arrival",
                "lc_buyerint", "cim_finsubscribe", "cim_deposit",
                "cim_noticedeposit", "cim_invest_loanbill", "cfm_repaymentbill",
                "cfm_interestbill", "gm_letterofguarantee",
                "fbd_suretybill", "fbd_suretyreleasebill",
                "fbd_surety_append", "scf_fincreditbill", "scf_finrepaybill", "tm_businessbill", "tm_structdeposit", "tm_rateswap", "tm_forex_options");

        //循环校验
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject recBill = dataEntity.getDataEntity();
            long recId = recBill.getLong("id");
            DynamicObject payBill = idToPayBillMap.get(recId);
            // The receiving bill id and, when present, its payment bill id are checked together,
            // so a lock on either one stops the operation.
            List<String> businessIds = new ArrayList(2);
            businessIds.add(recBill.getString("id"));
            if (payBill != null) {
                businessIds.add(String.valueOf(payBill.getLong("id")));
            }
            List<String> lockedIds = TxCheckUtil.getLocked(businessIds);
            if (CollectionUtils.containsAny(lockedIds, businessIds)) {
                String error = ResManager.loadKDString("还在分布式事务中，不能操作。",
                        "PaymentCancelPayValidator_5",
                        "fi-cas-opplugin", new Object[0]);
                // Throwing here instead of adding a message ends validation for the entire batch,
                // not just for this bill.
                throw new KDBizException(error);
            }
            // Only bills with isrefund set have a refund or re-note to cancel; others get an error
            // and skip every later check, including the agent bill check.
            if (!recBill.getBoolean("isrefund")) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("单据未进行退款或退票，无法取消。",
                        "ReceivingBillCancelRefundValidator_0", "fi-cas-opplugin", new Object[0]));
                continue;
            }
            // The payment-bill checks below run only when a payment bill refunds this receiving
            // bill; the agent bill check further down runs either way.
            if (EmptyUtil.isNoEmpty(payBill)) {
                Long sourceBillId = payBill.getLong("sourcebillid");
                //付款单存在上游情况下校验
                if (BillStatusEnum.RENOTE.getValue().equals(payBill.getString("billstatus")) && tradeBillType.contains(payBill.getString("sourcebilltype"))) {
                    // Reached when the payment bill is in re-note status and its source type is in
                    // tradeBillType; the message names the source bill number and the remaining
                    // checks for this bill are skipped.
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("付款单存在上游:%s不允许操作取消退票。",
                            "ReceivingBillCancelRefundValidator_4", "fi-cas-opplugin", new Object[0]), payBill.getString("sourcebillnumber")));
                    continue;
                }
                //来源为信用证到单时，校验到单是否已重新付款
                if (EmptyUtil.isNoEmpty(sourceBillId) && "lc_arrival".equals(payBill.getString("sourcebilltype"))) {
                    // Scans the arrival's entries from the last one backward and stops at the
                    // entry whose payno equals this payment bill's number; a payment entry seen
                    // before that point means the arrival was paid again. Example: entries [P1
                    // payment, refund, P2 payment] with billno P1 hit P2 first and report the
                    // error.
                    DynamicObject arrival = BusinessDataServiceHelper.loadSingle(payBill.getLong("sourcebillid"), "lc_arrival");
                    DynamicObjectCollection entrys = arrival.getDynamicObjectCollection("entrys");
                    String billNo = payBill.getString("billno");
                    // 从后往前遍历
                    for (int i = entrys.size() - 1; i >= 0; i--) {
                        DynamicObject entry = entrys.get(i);
                        String payNo = entry.getString("payno");
                        if (billNo.equals(payNo)) {
                            break;
                        }
                        String operateType = entry.getString("operatetype");
                        if ("payment".equals(operateType)) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("收款单确认退票时选择的付款单关联的信用证到单已重新付款，不允许再取消确认退款退票。",
                                    "ReceivingBillCancelRefundValidator_1", "fi-cas-opplugin", new Object[0]));
                            // Only one error is added; this break leaves the arrival loop but,
                            // unlike the upstream check, does not skip the remaining checks for
                            // this bill.
                            break;
                        }
                    }
                }
                //费用明细单校验
                if (EmptyUtil.isNoEmpty(payBillsForFeeBillMap.get(sourceBillId))) {
                    // Runs only when the payment bill's source id has a fee-bill payment history;
                    // any failure inside throws and ends validation for the whole batch.
                    feeBillCancelRefundVerify(payBillsForFeeBillMap.get(sourceBillId), sourceBillId, payBill);
                }
                String sourcebilltype = payBill.getString("sourcebilltype");
                // 根据付款处理单的状态，决定本次操作的类型
                WriteBackOperateEnum operate;
                // A payment bill in refund status is validated as cancel-refund; every other
                // status, re-note included, is validated as cancel-re-note.
                if (BillStatusEnum.REFUND.getValue().equals(payBill.getString("billstatus"))) {
                    operate = WriteBackOperateEnum.CANCELREFUNDVALIDATE;
                } else {
                    operate = WriteBackOperateEnum.CANCELRENOTEVALIDATE;
                }
                RefundAndRenoteOrCancelParam param = ArWriteBackHelper.buildRefundRenoteParam(payBill, recId, operate);
                // Sends the parameter as JSON to the AP service; the reply is serialized and
                // parsed again to convert it into Result, and any code other than "0" adds its
                // error info as a message for this bill.
                Object res = DispatchServiceHelper.invokeBizService("fi", "ap", "CancelRefundAndRenoteValidateService", "validate", new Object[]{JSONObject.toJSONString(param)});
                Result result = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(res), Result.class);
                if (!"0".equals(result.getCode())) {
                    this.addMessage(dataEntity, result.getErrorInfo());
                }

                // 回写业务单据校验
                if (CasHelper.isNotEmpty(sourcebilltype)) {
                    // Payment bills sourced from ap_payapply skip the write-back checks below.
                    if (!"ap_payapply".equals(sourcebilltype)) {
                        try {
                            // Exceptions from this check are recorded against this bill by
                            // exceptionProcess, so validation continues instead of aborting.
                            WriteBackValidateHelper.writeBackValidate(payBill, operate, PaymentDisposeConsumer.class, new HashMap());
                        } catch (KDBizException e) {
                            this.exceptionProcess(dataEntity, e, ErrorLevel.Error);
                        } catch (KDException e) {
                            this.exceptionProcess(dataEntity, e, ErrorLevel.Error);
                        }
                        // 若有一级校验则不进行二次校验
                        if (!WriteBackValidateHelper.getOldValidateTypeBills().contains(payBill.getString("sourcebilltype"))) {
                            // The second-level check receives the negated isErValidateBill result;
                            // a non-empty message throws and ends validation for the whole batch.
                            boolean erValidateBill = WriteBackValidateHelper.isErValidateBill(sourcebilltype);
                            String msg = WriteBackServiceImpl.getInstance().validate(payBill, operate, PaymentDisposeConsumer.class, payBill.getString("sourcebilltype"), !erValidateBill);
                            if (EmptyUtil.isNoEmpty(msg)) {
                                throw new KDBizException(msg);
                            }
                        }
                    }

                }
            }

            //代发单回写校验 start
            DynamicObject agentBill = idToAgentBillMap.get(recId);
            // Agent bills without a source bill type get no write-back validation.
            if (agentBill != null && CasHelper.isNotEmpty(agentBill.getString("sourcebilltype"))) {
                DynamicObjectCollection entrys = agentBill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entrys) {
                    Long refundRecId = entry.getLong("refundbillid");
                    // Entries that refund a different receiving bill, or none, are passed over.
                    if (!CasHelper.isNotEmpty(refundRecId) || !refundRecId.equals(recId)) {
                        continue;
                    }
                    // 只校验第一条关联当前收款单的分录
                    Map<String, Object> param = new HashMap<>();
                    // Restricts the write-back check to this one entry through the entryPks
                    // parameter.
                    param.put("entryPks", Collections.singletonList(entry.getLong("id")));
                    WriteBackOperateEnum operate;
                    // Unlike the payment bill branch, which looks at bill status, the operation
                    // here comes from the entry's refundtype compared with the REFUND value.
                    if (WriteBackOperateEnum.REFUND.getValue().equals(entry.getString("refundtype"))) {
                        operate = WriteBackOperateEnum.CANCELREFUNDVALIDATE;
                    } else {
                        operate = WriteBackOperateEnum.CANCELRENOTEVALIDATE;
                    }
                    try {
                        WriteBackValidateHelper.writeBackValidate(agentBill, operate, AgentWriteBackConsumer.class, param);
                    } catch (KDBizException e) {
                        this.exceptionProcess(dataEntity, e, ErrorLevel.Error);
                    } catch (KDException e) {
                        this.exceptionProcess(dataEntity, e, ErrorLevel.Error);
                    }
                    String sourcebilltype = agentBill.getString("sourcebilltype");
                    // 若有一级校验则不进行二次校验
                    if (!WriteBackValidateHelper.getOldValidateTypeBills().contains(sourcebilltype)) {
                        boolean erValidateBill = WriteBackValidateHelper.isErValidateBill(sourcebilltype);
                        // As in the payment bill branch, a non-empty message throws and stops the
                        // whole batch rather than only this bill.
                        String msg = WriteBackServiceImpl.getInstance().validate(agentBill, operate, AgentWriteBackConsumer.class, sourcebilltype, !erValidateBill);
                        if (EmptyUtil.isNoEmpty(msg)) {
                            throw new KDBizException(msg);
                        }
                    }
                    break;
                }
            }
        }
        //代发单回写校验 end
    }


    /**
     * Always records the message at Error level, whatever level is passed, and marks the whole
     * validate result unsuccessful rather than just this bill.
     */
    private void exceptionProcess(ExtendedDataEntity dataEntity, Exception e, ErrorLevel error) {
        addMessage(dataEntity, e.getMessage(), ErrorLevel.Error);
        //标记校验失败
        this.getValidateResult().setSuccess(false);
    }

    /**
     * 按费用明细单分组查询付款处理单，组内按创建时间倒序，首条为最新一笔
     */
    private Map<Long, List<DynamicObject>> queryPayBillsForFeeBill(DynamicObject[] payBills) {
        //初始化
        Map<Long, List<DynamicObject>> latestPayBillMap = new HashMap(payBills.length);
        // Collects source ids only from payment bills whose source type is cfm_feebill; with none,
        // an empty map is returned and no query runs.
        Set<Long> feeBillIds = Arrays.stream(payBills)
                .filter(payBill -> EmptyUtil.isNotEmpty(payBill.getString("sourcebilltype")) && "cfm_feebill".equals(payBill.getString("sourcebilltype")))
                .map(payBill -> payBill.getLong("sourcebillid"))
                .collect(Collectors.toSet());
        if (EmptyUtil.isEmpty(feeBillIds)) {
            return latestPayBillMap;
        }
        QFilter payFilter = new QFilter("sourcebillid", "in", feeBillIds);
        // Queries every payment bill for those fee bills, not only the ones in this batch, so each
        // group holds the fee bill's full payment history. Sorting by createtime reversed puts the
        // newest first: bills created at 09:00 and 10:00 end up as [10:00, 09:00].
        DynamicObjectCollection latestPayBills = QueryServiceHelper.query("cas_paybill", "id,billstatus,sourcebillid,createtime", payFilter.toArray());
        latestPayBillMap = latestPayBills.stream()
                .collect(Collectors.groupingBy(
                        dynamicObject -> dynamicObject.getLong("sourcebillid"),
                        Collectors.collectingAndThen(
                                Collectors.toList(),
                                groups -> groups.stream()
                                        .sorted(Comparator.comparing((DynamicObject pay) -> pay.getDate("createtime")).reversed())
                                        .collect(Collectors.toList())
                        )
                ));
        return latestPayBillMap;
    }

    private static void feeBillCancelRefundVerify(List<DynamicObject> payBills, Long feeBillId, DynamicObject currentPayBill) {
        // The caller only passes a non-empty list, so index 0 is the most recently created payment
        // bill for the fee bill.
        DynamicObject latestPayBill = payBills.get(0);//最新一条
        String payBillStatus = latestPayBill.getString("billstatus");
        // If the newest payment bill is neither re-noted nor refunded, a payment is still in
        // progress and cancellation is refused.
        if (!BillStatusEnum.RENOTE.getValue().equals(payBillStatus) && !BillStatusEnum.REFUND.getValue().equals(payBillStatus)) {
            throw new KDBizException(ResManager.loadKDString("业务单据关联费用明细单存在在途的付款处理单。",
                    "ReceivingBillRefundPlugin_8", "fi-cas-formplugin", new Object[0]));
        }
        // Cancellation is also refused once the fee bill is marked settled.
        DynamicObject feeBill = QueryServiceHelper.queryOne("cfm_feebill", "id,issettle", new QFilter("id", "=", feeBillId).toArray());
        boolean issettle = feeBill.getBoolean("issettle");
        if (issettle) {
            throw new KDBizException(ResManager.loadKDString("业务单据关联费用明细单的“已结算”不为否。",
                    "ReceivingBillRefundPlugin_9", "fi-cas-formplugin", new Object[0]));
        }
        long latestPayBillId = latestPayBill.getLong("id");
        long currentPayBillId = currentPayBill.getLong("id");
        // Only the newest payment bill's refund may be cancelled: with newest id 200 and current
        // id 100 the ids differ and an exception is thrown, while 200 and 200 pass. A zero id on
        // either side skips the comparison.
        if (EmptyUtil.isNoEmpty(latestPayBillId) && EmptyUtil.isNoEmpty(currentPayBillId) && latestPayBillId != currentPayBillId) {
            throw new KDBizException(ResManager.loadKDString("收款处理单不是最近一次进行退款退票的关联单据。",
                    "ReceivingBillRefundPlugin_12", "fi-cas-formplugin", new Object[0]));
        }
    }
}
