/*
 * Cancels the refund or re-issue recorded against receiving bills. Inside the operation
 * transaction, settlement-centre receipts are passed to their transaction handling bills. Every
 * other receipt is matched to the payment bill or agent payment bill whose refund points at it;
 * that bill's refund fields are reset, its own cancelrefund operation runs, and the receipt's
 * refund flags are cleared. What was gathered there (which bill, which write-back operation, which
 * entry, the cleared refund amounts) is kept in instance maps. afterExecuteOperationTransaction
 * reads those maps to queue write-backs to the bills' sources.
 */
package kd.fi.cas.opplugin;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.business.writeback.AgentWriteBackConsumer;
import kd.fi.cas.business.writeback.PaymentDisposeConsumer;
import kd.fi.cas.business.writeback.WriteBackTaskHelper;
import kd.fi.cas.business.writeback.ar.ArWriteBackHelper;
import kd.fi.cas.business.writeback.ar.bean.RefundAndRenoteOrCancelParam;
import kd.fi.cas.business.writeback.consts.WriteBackOperateEnum;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.PayAndRecBizTypeEnum;
import kd.fi.cas.helper.AgentPayBillHelper;
import kd.fi.cas.helper.CasBotpHelper;
import kd.fi.cas.helper.CasHelper;
import kd.fi.cas.helper.OperateServiceHelper;
import kd.fi.cas.util.EmptyUtil;
import kd.fi.cas.validator.ReceivingBillCancelRefundValidator;

/**
 * 收款单撤销退款操作插件
 */
public class ReceivingBillCancelRefundOp extends AbstractOperationServicePlugIn {
    private final static Log logger = LogFactory.getLog(ReceivingBillCancelRefundOp.class);

    //k:recId  v:[退款单据(付款单 / 代发放单), 反写操作, 代发放分录id]
    private Map<Long, Object[]> refundBillInfoMap = new HashMap<>();
    /**
     * Fields for the first payment-bill lookup only; the bills found are then reloaded by id with
     * their full entity type before any change.
     */
    private final static String[] payBillSelProps = {"refundbillid", "applyorg", "sourcebilltype", "sourcebillid", "billstatus", "billno", "e_refundamt", "e_refunddes"};
    /**
     * Fields for the first agent-bill lookup, which is then replaced by a reload by id with the
     * full entity type.
     */
    private final static String[] agentBillSelProps = {"refundbillid", "refundtype", "sourcebilltype", "e_issuccess", "e_isrefund", "e_refundamt", "e_refunddes", "sourceentryid"};
    /**
     * Payment bill id to a map of entry id to that entry's e_refundamt before payRefund cleared
     * it; payWriteBack reads it after the transaction.
     */
    private Map<Long, Map<Long, BigDecimal>> payRefundAMTMap = new HashMap<>();
    /**
     * Agent bill id to a map of entry id to the matched entry's e_refundamt before agentRefund
     * cleared it; agentWriteBack reads it after the transaction.
     */
    private Map<Long, Map<Long, BigDecimal>> agentRefundAMTMap = new HashMap<>();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // receivingtype.biztype singles out settlement-centre receipts, actrecamt is compared with
        // the payment amount in payWriteBack, and the two refund flags are the fields this
        // operation clears.
        List<String> lst = e.getFieldKeys();
        lst.add("isrefund");
        lst.add("isfullrefund");
        lst.add("actrecamt");
        lst.add("receivingtype.biztype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        List<AbstractValidator> validators = e.getValidators();
        validators.add(new ReceivingBillCancelRefundValidator());
    }

    /**
     * 事务
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // 筛选结算中心收款单
        List<Object> recBillIdList = Arrays.stream(dataEntities).filter(d -> PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue().equals(d.getString("receivingtype.biztype")))
                .map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // The transaction handling bills are found only by receipt id with paid status E or F.
        // Finding none, or a failed cancelrefund on them, throws and aborts the whole operation
        // before any receipt flag is cleared.
        if (!recBillIdList.isEmpty()) {
            QFilter qFilter = new QFilter("recbill.id", "in", recBillIdList).and(new QFilter("paidstatus", "in", Arrays.asList("E", "F")));
            // 查询对应的交易处理单
            DynamicObject[] ifmTransHandleBill = BusinessDataServiceHelper.load("ifm_transhandlebill", "id", qFilter.toArray());
            if (ifmTransHandleBill.length == 0) {
                throw new KDBizException(ResManager.loadKDString("结算中心收款，查询不到付款交易处理单。", "ReceivingBillCancelRefundOp_0", "fi-cas-opplugin"));
            }
            OperationResult operationResult = OperateServiceHelper.execOperate("cancelrefund", "ifm_transhandlebill", ifmTransHandleBill, OperateOption.create());
            if (!operationResult.isSuccess()) {
                throw new KDBizException(operationResult.getMessage());
            }
            // Clears these receipts' refund flags through the list overload, which saves in a new
            // transaction.
            saveRecBill(recBillIdList);
        }
        // 关联非结算中心收款单数据
        if (recBillIdList.size() == dataEntities.length) {
            // 全部为结算中心收款，无需继续处理
            return;
        }
        // Holds every receipt id, settlement-centre ones included; the loop below skips those, so
        // they only widen the queries.
        List<Long> recIds = Arrays.stream(dataEntities).map(o -> o.getLong("id")).collect(Collectors.toList());
        //查询付款单，可能不存在
        QFilter filter = new QFilter("refundbillid", "in", recIds);
        DynamicObject[] payBills = BusinessDataServiceHelper.load("cas_paybill", String.join(",", payBillSelProps), new QFilter[]{filter});
        List<Long> payBillIds = Stream.of(payBills).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        if (payBills != null && payBills.length > 0) {
            // Reloaded by id with the full entity type, so later saves write whole bills rather
            // than only the fields in payBillSelProps.
            payBills = BusinessDataServiceHelper.load(payBillIds.toArray(), payBills[0].getDynamicObjectType());
        }
        // Keyed by the receipt the payment bill refunds; if two payment bills point at one
        // receipt, the first loaded is kept.
        Map<Long, DynamicObject> idToPayBillMap = Arrays.stream(payBills).collect(Collectors.toMap(o -> o.getLong("refundbillid"), o -> o, (a, b) -> a));
        //查询代发放单
        filter = new QFilter("entry.refundbillid", "in", recIds);
        DynamicObject[] agentBills = BusinessDataServiceHelper.load("cas_agentpaybill", String.join(",", agentBillSelProps), new QFilter[]{filter});
        List<Long> agentBillIds = Stream.of(agentBills).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        if (payBills != null && agentBills.length > 0) {
            agentBills = BusinessDataServiceHelper.load(agentBillIds.toArray(), agentBills[0].getDynamicObjectType());
        }
        Map<Long, DynamicObject> idToAgentBillMap = new HashMap<>(agentBills.length);
        // 按分录退款单id建立收款单与代发放单的映射
        Arrays.stream(agentBills).forEach(o -> {
            DynamicObjectCollection entry = o.getDynamicObjectCollection("entry");
            entry.stream().forEach(row -> {
                Long recId = row.getLong("refundbillid");
                // Only entries whose refundbillid is one of this operation's receipts are mapped.
                // When several agent bills carry the same receipt id, the last one visited
                // replaces the earlier one.
                if (CasHelper.isNotEmpty(recId) && recIds.contains(recId)) {
                    idToAgentBillMap.put(recId, o);
                }
            });
        });
        // Settlement-centre receipts were completed above; each remaining receipt takes the
        // payment-bill path or the agent-bill path, never both.
        for (DynamicObject recBill : dataEntities) {
            // 排除结算中心收款
            if (PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue().equals(recBill.getString("receivingtype.biztype"))) {
                continue;
            }
            Long recId = recBill.getLong("id");
            DynamicObject payBill = idToPayBillMap.get(recId);
            // A matching payment bill takes precedence; the agent-bill path runs only when no
            // payment bill refunds this receipt.
            if (payBill != null) {
                WriteBackOperateEnum operate;
                // Example: a payment bill in REFUND status yields CANCELREFUND; a bill in any
                // other status yields CANCELRENOTE.
                if (BillStatusEnum.REFUND.getValue().equals(payBill.getString("billstatus"))) {
                    operate = WriteBackOperateEnum.CANCELREFUND;
                } else {
                    operate = WriteBackOperateEnum.CANCELRENOTE;
                }
                // Recorded for afterExecuteOperationTransaction; payment bills have no entry id,
                // so the third slot is null.
                addRefundBillInfo(recId, payBill, operate, null);

                // Must run before payRefund: writeBackApAr reloads the bill from storage, and
                // payRefund is the step that resets and saves its status, refund link and row
                // amounts.
                writeBackApAr(payBill, recId, operate);

                payRefund(payBill);
                // 反写费用单结算标识
                feeBillCancelRefundSave(payBill);
                // A payment bill with an apply org whose source is another payment bill also has
                // that source bill reset and cancelled, though no refund info is recorded for it.
                if (!CasHelper.isEmpty(payBill.get("applyorg")) && "cas_paybill".equals(payBill.get("sourcebilltype")) && !CasHelper.isEmpty(payBill.get("sourcebillid"))) {
                    DynamicObject sourcePayBill = BusinessDataServiceHelper.loadSingle(payBill.get("sourcebillid"), "cas_paybill");
                    if (!CasHelper.isEmpty(sourcePayBill)) {
                        payRefund(sourcePayBill);
                    }
                }
                CasBotpHelper.deleteRation(recId, new String[]{"cas_paybill"});
                saveRecBill(recId);
            } else {
                DynamicObject agentBill = idToAgentBillMap.get(recId);
                if (agentBill != null) {
                    // Target mode finds the entry whose refundbillid is this receipt's id and
                    // returns that entry's sourceentryid.
                    Long sourceEntryId = agentRefund(agentBill, true, recId);
                    if (AgentPayBillHelper.isDelegPush(agentBill)) {
                        // 委派代发放
                        Set<Long> setLongs = CasBotpHelper.getSrcBillByDestBill(agentBill.getLong("id"), "cas_agentpaybill", "cas_agentpaybill");
                        // For a delegated push, each source agent bill's entry is matched by its
                        // own id against that returned source entry id.
                        for (Long id : setLongs) {
                            DynamicObject sourceAgentBill = BusinessDataServiceHelper.loadSingle(id, agentBill.getDynamicObjectType());
                            agentRefund(sourceAgentBill, false, sourceEntryId);
                        }
                    }
                    CasBotpHelper.deleteRation(recId, new String[]{"cas_agentpaybill"});
                    saveRecBill(recId);
                }
            }
        }
    }

    /**
     * 付款单撤销退款/重新出票时反写应付
     */
    private static void writeBackApAr(DynamicObject payBill, Long recId, WriteBackOperateEnum operate) {
        // Loaded fresh by primary key and entity name rather than using the passed object. The
        // parameter is therefore built from the stored bill as it stands before payRefund resets
        // it.
        DynamicObject refundBill = BusinessDataServiceHelper.loadSingle(payBill.getPkValue(), payBill.getDynamicObjectType().getName());
        if ("cas_paybill".equals(refundBill.getDataEntityType().getName())) {
            RefundAndRenoteOrCancelParam cancelParam = ArWriteBackHelper.buildRefundRenoteParam(refundBill, recId, operate);
            ArWriteBackHelper.writerBackAP(cancelParam, "CancelRefundAndRenoteECService");
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // Empty when no receipt took the payment or agent-bill path, for example when every
        // receipt was a settlement-centre one.
        if (refundBillInfoMap.size() > 0) {
            DynamicObject[] dataEntities = e.getDataEntities();
            for (DynamicObject rec : dataEntities) {
                Object[] refundBillInfo = refundBillInfoMap.get(rec.getLong("id"));
                if (refundBillInfo != null && refundBillInfo.length > 0) {
                    DynamicObject tmBill = (DynamicObject) refundBillInfo[0];
                    // Reloaded after the transaction so the write-back sees the saved state; the
                    // stored object only supplies the id and entity type.
                    DynamicObject refundBill = BusinessDataServiceHelper.loadSingle(tmBill.getPkValue(), tmBill.getDynamicObjectType().getName());
                    WriteBackOperateEnum operate = (WriteBackOperateEnum) refundBillInfo[1];
                    if ("cas_paybill".equals(refundBill.getDataEntityType().getName())) {
                        // The receipt's actrecamt decides the full-refund flag, and the source
                        // payment bill is compared against that same receipt amount.
                        payWriteBack(refundBill, operate, rec.getBigDecimal("actrecamt"));
                        if (!CasHelper.isEmpty(refundBill.get("applyorg")) && "cas_paybill".equals(refundBill.get("sourcebilltype")) && !CasHelper.isEmpty(refundBill.get("sourcebillid"))) {
                            DynamicObject sourcePayBill = BusinessDataServiceHelper.loadSingle(refundBill.get("sourcebillid"), "cas_paybill");
                            if (!CasHelper.isEmpty(sourcePayBill)) {
                                payWriteBack(sourcePayBill, operate, rec.getBigDecimal("actrecamt"));
                            }
                        }
                    } else {
                        // The stored entry id is used because agentRefund cleared the entry's
                        // refundbillid, so the entry can no longer be found by receipt id.
                        Long sourceEntryId = agentWriteBack(refundBill, operate, (Long) refundBillInfo[2]);
                        if (AgentPayBillHelper.isDelegPush(refundBill)) {
                            // 委派代发放
                            Set<Long> setLongs = CasBotpHelper.getSrcBillByDestBill(refundBill.getLong("id"), "cas_agentpaybill", "cas_agentpaybill");
                            for (Long id : setLongs) {
                                DynamicObject sourceAgentBill = BusinessDataServiceHelper.loadSingle(id, refundBill.getDynamicObjectType());
                                agentWriteBack(sourceAgentBill, operate, sourceEntryId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存收款单，更新退款标记
     */
    private void saveRecBill(Long recBillId) {
        // Saves one receipt without opening a new transaction, unlike the list overload.
        DynamicObject recbill = BusinessDataServiceHelper.loadSingle(recBillId, "cas_recbill");
        recbill.set("isrefund", Boolean.FALSE);
        recbill.set("isfullrefund", Boolean.FALSE);
        SaveServiceHelper.save(new DynamicObject[]{recbill});
    }

    /**
     * 保存收款单，更新退款标记
     */
    private void saveRecBill(List<Object> recBillIdList) {
        // Loaded as a batch with the cas_recbill metadata; the save runs in a transaction opened
        // by TX.requiresNew, separate from the surrounding one.
        DynamicObject[] recBills = BusinessDataServiceHelper.load(recBillIdList.toArray(), EntityMetadataCache.getDataEntityType("cas_recbill"));
        for (DynamicObject recBill : recBills) {
            recBill.set("isrefund", Boolean.FALSE);
            recBill.set("isfullrefund", Boolean.FALSE);
        }
        try (TXHandle tx = TX.requiresNew()) {
            SaveServiceHelper.save(recBills);
        }
    }

    private void payRefund(DynamicObject payBill) {
        // Returns the bill to paid status and detaches it from the receipt before saving.
        payBill.set("billstatus", BillStatusEnum.PAY.getValue());//付款
        payBill.set("refundbillid", null);
        //保存退款行原金额
        DynamicObjectCollection entry = payBill.getDynamicObjectCollection("entry");
        Map<Long, BigDecimal> refundAMTMap = new HashMap<>();
        // Example: entries 7 and 8 with refund amounts 30 and 70 store {7=30, 8=70} under the bill
        // id, then both rows lose amount and description.
        for (DynamicObject d : entry) {
            refundAMTMap.put(d.getLong("id"), d.getBigDecimal("e_refundamt"));
            d.set("e_refundamt", null);
            d.set("e_refunddes", null);
        }
        // put replaces any map stored earlier for the same bill id.
        payRefundAMTMap.put(payBill.getLong("id"), refundAMTMap);
        SaveServiceHelper.save(new DynamicObject[]{payBill});
        // Runs after the save, so the operation loads the already-reset bill by primary key; a
        // failure throws and aborts the whole operation.
        OperationResult operationResult = OperateServiceHelper.execOperate("cancelrefund", "cas_paybill", new Object[]{payBill.getPkValue()}, OperateOption.create());
        if (!operationResult.isSuccess()) {
            throw new KDBizException(operationResult.getMessage());
        }
    }

    /**
     * 代发放单撤销退款
     */
    private Long agentRefund(DynamicObject agentBill, boolean isTarBill, Long rowPk) {
        // Stays 0 when no entry matches, and that 0 is what the caller receives.
        Long sourceEntryId = 0L;
        DynamicObjectCollection entrys = agentBill.getDynamicObjectCollection("entry");
        // 保存退款行原金额
        Map<Long, BigDecimal> refundAMTMap = new HashMap<>();
        for (DynamicObject entry : entrys) {
            // Target mode matches the entry whose refundbillid is the receipt id; source mode
            // matches the entry whose own id is the given source entry id. Only the first match is
            // changed.
            if ((isTarBill && rowPk.equals(entry.getLong("refundbillid"))) || (!isTarBill && rowPk.equals(entry.getLong("id")))) {
                refundAMTMap.put(entry.getLong("id"), entry.getBigDecimal("e_refundamt"));
                entry.set("e_issuccess", Boolean.TRUE);
                entry.set("e_isrefund", Boolean.FALSE);
                entry.set("e_refundamt", null);
                entry.set("e_refunddes", null);
                // refundtype is read and the refund info recorded before both refund fields are
                // cleared, because neither the operation nor the receipt link can be read from the
                // entry afterwards.
                if (isTarBill) {
                    WriteBackOperateEnum operate;
                    // Example: a refundtype equal to REFUND's value gives CANCELREFUND; any other
                    // value, empty included, gives CANCELRENOTE.
                    if (WriteBackOperateEnum.REFUND.getValue().equals(entry.getString("refundtype"))) {
                        operate = WriteBackOperateEnum.CANCELREFUND;
                    } else {
                        operate = WriteBackOperateEnum.CANCELRENOTE;
                    }
                    addRefundBillInfo(rowPk, agentBill, operate, entry.getLong("id"));
                    entry.set("refundbillid", null);
                    entry.set("refundtype", null);
                }
                sourceEntryId = entry.getLong("sourceentryid");
                break;
            }
        }
        // Added to any earlier map for the same agent bill, so two receipts on one agent bill keep
        // both matched entries' amounts.
        agentRefundAMTMap.computeIfAbsent(agentBill.getLong("id"), k -> new HashMap<>()).putAll(refundAMTMap);
        // The bill is saved and cancelrefund runs on it by primary key even when no entry matched;
        // a failed operation throws and aborts the whole operation.
        SaveServiceHelper.save(new DynamicObject[]{agentBill});
        OperationResult operationResult = OperateServiceHelper.execOperate("cancelrefund", "cas_agentpaybill", new Object[]{agentBill.getPkValue()}, OperateOption.create());
        if (!operationResult.isSuccess()) {
            throw new KDBizException(operationResult.getMessage());
        }
        return sourceEntryId;
    }

    /**
     * 付款单或预付申请单反写操作
     */
    private void payWriteBack(DynamicObject payBill, WriteBackOperateEnum writeBackOperateEnum, BigDecimal refundAmt) {
        if (writeBackOperateEnum == null) {
            return;
        }
        // Null when payRefund never ran for this bill id, and refundrowamts is then passed as
        // null.
        Map<Long, BigDecimal> refundAMTMap = payRefundAMTMap.get(payBill.getLong("id"));
        Map<String, Object> param = new HashMap<>();
        param.put("refundrowamts", refundAMTMap);
        BigDecimal actpayamt = payBill.getBigDecimal("actpayamt");
        // Example: actrecamt 100.00 against actpayamt 100 compares equal, so isfullrefund stays
        // true; 80 against 100 sets it false.
        param.put("isfullrefund", Boolean.TRUE);
        if (refundAmt.compareTo(actpayamt) != 0) {
            param.put("isfullrefund", Boolean.FALSE);
        }
        String sourcebilltype = payBill.getString("sourcebilltype");
        // Bills without a source type, or with an AR/AP source type, get no realtime task here.
        if (CasHelper.isNotEmpty(sourcebilltype) && !ArWriteBackHelper.isArApSourceType(sourcebilltype)) {
            WriteBackTaskHelper.addRealtimeTask(payBill, sourcebilltype, writeBackOperateEnum, PaymentDisposeConsumer.class, param);
        }

        // Runs for every bill that reaches this point, whatever its source type.
        OperateServiceHelper.execOperate("pregenpurpay", "cas_paybill", new DynamicObject[]{payBill}, OperateOption.create());

    }

    /**
     * 代发放单反写操作
     */
    private Long agentWriteBack(DynamicObject agentBill, WriteBackOperateEnum operate, Long rowId) {
        Long sourceEntryId = 0L;
        // Without a source bill type nothing is queued and 0 is returned, so delegated source
        // bills are then searched for an entry with id 0.
        if (CasHelper.isNotEmpty(agentBill.getString("sourcebilltype"))) {
            Map<Long, BigDecimal> refundAMTMap = agentRefundAMTMap.get(agentBill.getLong("id"));
            DynamicObjectCollection entrys = agentBill.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                if (rowId.equals(entry.getLong("id"))) {
                    sourceEntryId = entry.getLong("sourceentryid");
                    //反写操作
                    Map<String, Object> param = new HashMap<>();
                    // The write-back task covers only this one entry.
                    param.put("entryPks", Collections.singletonList(entry.getLong("id")));
                    if (refundAMTMap != null) {
                        // Carries the entry's state from before the cancellation: not successful,
                        // refunded, and its recorded refund amount. It is built only when
                        // agentRefund stored amounts for this bill.
                        Map<String, Object> refundAInfoMap = new HashMap<>(0);
                        refundAInfoMap.put("e_issuccess", Boolean.FALSE);
                        refundAInfoMap.put("e_isrefund", Boolean.TRUE);
                        refundAInfoMap.put("e_refundamt", refundAMTMap.get(entry.getLong("id")));
                        param.put("refundAInfoMap", refundAInfoMap);
                    }
                    WriteBackTaskHelper.addRealtimeTask(agentBill, agentBill.getString("sourcebilltype"), operate, AgentWriteBackConsumer.class, param);
                    break;
                }
            }
        }
        return sourceEntryId;
    }

    private void addRefundBillInfo(Long recId, DynamicObject refundBill, WriteBackOperateEnum operate, Long rowId) {
        // One slot per receipt; a later call for the same receipt replaces the earlier value.
        Object[] value = new Object[]{refundBill, operate, rowId};
        refundBillInfoMap.put(recId, value);
    }

    /**
     * 付款单来源为费用单时，设置费用单结算标识
     */
    private void feeBillCancelRefundSave(DynamicObject payBill) {
        String paySourceBillType = payBill.getString("sourcebilltype");
        if (EmptyUtil.isNotEmpty(paySourceBillType)) {
            // Only payment bills sourced from cfm_feebill reach the fee bill, and a fee bill that
            // does not load is skipped without error.
            if ("cfm_feebill".equals(paySourceBillType)) {
                long feeBillId = payBill.getLong("sourcebillid");
                DynamicObject feeBill = BusinessDataServiceHelper.loadSingle(feeBillId, "cfm_feebill");
                if (EmptyUtil.isEmpty(feeBill)) {
                    return;
                }
                // Marks the fee bill settled again and saves it in its own new transaction. Any
                // failure marks that transaction for rollback and is rethrown, so the operation
                // fails too.
                feeBill.set("issettle", Boolean.TRUE);
                try (TXHandle h = TX.requiresNew()) {
                    try {
                        SaveServiceHelper.save(new DynamicObject[]{feeBill});
                    } catch (Throwable e) {
                        h.markRollback();
                        throw e;
                    }
                }
            }
        }
    }
}
