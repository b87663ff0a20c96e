/*
 * Validates a payment application before the confirm-scheduling operation, attaching one error per
 * failed rule to each bill instead of stopping at the first. For each bill it checks header state
 * first, then the application entries, then the payment detail rows, and finally each payment
 * row's settlement type, paying account and payment channel. An unsaved or voided bill sets a stop
 * flag that suppresses most later messages. A missing transfer remark on a bank-enterprise channel
 * row raises a warning the user can accept, not an error. Each payment row also writes a log line
 * with the bill's running result.
 */
package kd.fi.cas.validator.payapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.cas.enums.PayApplyBillStatusEnum;
import kd.fi.cas.enums.PayApplyPayStatusEnum;
import kd.fi.cas.enums.PayApplyRecChgStatusEnum;
import kd.fi.cas.enums.PayStatusEnum;
import kd.fi.cas.enums.PaymentChannelEnum;
import kd.fi.cas.enums.SettleMentTypeEnum;
import kd.fi.cas.opplugin.payapply.PayApplyComfirmScheOp;
import kd.fi.cas.util.EmptyUtil;

/**
 * @Description 确认排款操作校验
 **/
public class PayApplyComfirmScheValidator extends AbstractValidator {

    /**
     * The logger is obtained for the operation class, so entries appear under that operation's
     * name rather than this validator's.
     */
    private static Log logger = LogFactory.getLog(PayApplyComfirmScheOp.class);
    
    /**
     * Runs over every entity in dataEntities; messages are attached to the entity they concern, so
     * one bill failing does not stop the others from being checked.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject payApplyDy = dataEntity.getDataEntity();
            //结果
            boolean result = true;
            // Set only when the bill is unsaved or voided; once true, the status, entry, amount
            // and per-row messages are skipped, so the user sees just the blocking reason.
            boolean isForceStop = false;

            /*********************************单据基础信息校验**************************************/
            //未保存的单据
            long id = Optional.ofNullable(payApplyDy.getPkValue())
                    .map(o -> Long.parseLong(o.toString())).orElseGet(() -> 0L);
            // A null primary key maps to 0, which marks a bill that has never been saved;
            // Long.compare returns 0 only when both values are equal.
            if (0 == Long.compare(id, 0L)) {
                this.addErrorMessage(dataEntity
                        , ResManager.loadKDString("请先保存单据，再进行确认排款操作。"
                        , "PayApplyBatchScheValidator_7", "fi-cas-opplugin", new Object[0]));
                result = false;
                isForceStop = true;
            }
            //已作废单据
            if (payApplyDy.getBoolean("invalidflag")) {
                this.addErrorMessage(dataEntity
                                , ResManager.loadKDString("付款申请单已经作废，不支持进行业务处理。"
                        , "PayApplyComfirmScheValidator_0", "fi-cas-opplugin", new Object[0]));
                result = false;
                isForceStop = true;
            }
            //单据状态校验
            String billStatus = payApplyDy.getString("billstatus");
            // Only the submitted state is rejected here; any other bill status passes this check.
            if (!isForceStop && PayApplyBillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
                this.addErrorMessage(dataEntity
                        , ResManager.loadKDString("只有暂存或者审核通过的付款申请单允许操作确认排款。"
                        , "PayApplyComfirmScheValidator_16", "fi-cas-opplugin", new Object[0]));
                result = false;
            }
            //付款状态校验
            String headerstatus = payApplyDy.getString("paidstatus");
            // The header pay status must be exactly not-paying; any other pay status fails.
            if (!isForceStop && !PayApplyPayStatusEnum.NOTPAYING.getValue().equals(headerstatus)) {
                this.addErrorMessage(dataEntity
                        , ResManager.loadKDString("非未付款单据，不支持进行确认排款处理。"
                        , "PayApplyComfirmScheValidator_15", "fi-cas-opplugin", new Object[0]));
                result = false;
            }


            /******************************申请单校验***************************************/
            //获取所有申请分录
            Set<String> chgStatus = new HashSet<>(16);
            DynamicObjectCollection applyEntryCol = payApplyDy.getDynamicObjectCollection("cas_payapplyentry");
            // Running total of the application entries' payee amounts, compared later with the
            // payment detail total.
            BigDecimal payApplyAmt =  BigDecimal.ZERO;
            //申请分录为空
            if (!isForceStop && (null == applyEntryCol || applyEntryCol.size() == 0)) {
                this.addErrorMessage(dataEntity
                        , ResManager.loadKDString("请先填写申请明细再发起排款。", "PayApplyComfirmScheValidator_12", "fi-cas-opplugin", new Object[0]));
                result = false;
            } else {
                // Sums each entry's payee amount and collects any entry in the changing state; the
                // set can only ever hold that one value, so it acts as a flag.
                for (DynamicObject entry : applyEntryCol) {
                    String chgstatus = entry.getString("e_chgstatus");
                    //申请金额
                    payApplyAmt = payApplyAmt.add(entry.getBigDecimal("e_payeeamount"));
                    // Comparison is exact string equality with the enum value.
                    if (chgstatus.equals(PayApplyRecChgStatusEnum.CHGING.getValue())) {
                        chgStatus.add(chgstatus);
                    }
                }
            }
            //申请分录变更中
            if (!isForceStop && !chgStatus.isEmpty()) {
                this.addErrorMessage(dataEntity
                        , ResManager.loadKDString("所选数据的申请分录数据处于变更中状态，无法进行确认排款处理。"
                        , "PayApplyComfirmScheValidator_14", "fi-cas-opplugin", new Object[0]));
                result = false;
            }



            /******************************付款明细校验***************************************/
            DynamicObjectCollection payApplyEntryCol = payApplyDy.getDynamicObjectCollection("cas_payinfo");
            //校验付款明细付款状态
            Set<String> status = new HashSet<>(16);
            // Total of payment rows excluding cancelled ones; for example rows of 60 and 40 plus a
            // cancelled row of 30 give 100.
            BigDecimal payInfoAmt = BigDecimal.ZERO;
            // Also records whether at least one payment row is still unpaid.
            for (DynamicObject entry : payApplyEntryCol) {
                String payStatus = entry.getString("entry_paystatus");
                //未付款
                if (payStatus.equals(PayStatusEnum.NOTPAYING.getValue())) {
                    status.add(payStatus);
                }
                //非取消
                if (!payStatus.equals(PayStatusEnum.CLANCEL.getValue())) {
                    //付款金额
                    payInfoAmt = payInfoAmt.add(entry.getBigDecimal("entry_payeeamount"));
                }
            }

            //已完成排款或下推付款，无需确认排款
            if (!isForceStop && status.isEmpty()) {
                // No unpaid payment row means scheduling or push-down has already happened, so
                // there is nothing left to confirm.
                this.addErrorMessage(dataEntity
                        , ResManager.loadKDString("已完成排款或下推付款，无需确认排款。"
                        , "PayApplyComfirmScheValidator_13", "fi-cas-opplugin", new Object[0]));
                result = false;
            }

            //付款明细总金额与申请总金额不一致
            if (!isForceStop && payInfoAmt.compareTo(payApplyAmt) != 0) {
                // compareTo ignores scale, so 100.00 and 100 match; with application entries
                // totalling 100 and payment rows of 60 and 40, the check passes.
                this.addErrorMessage(dataEntity
                        , ResManager.loadKDString("付款明细总金额和申请明细总金额不一致，不支持排款。"
                        , "PayApplyComfirmScheValidator_19", "fi-cas-opplugin", new Object[0]));
                result = false;
            }

            /****依次遍历付款明细***/
            if (!isForceStop) {
                // count is the 1-based row number shown in every per-row message; it advances at
                // the end of each iteration, so the first row reports as 1.
                int count = 1;
                for (DynamicObject payApplyEntry : payApplyEntryCol) {
                    //结算方式
                    DynamicObject settlementTypeObj = payApplyEntry.getDynamicObject("entry_settlementtype");
                    // The three required-field checks report independently, so a row missing all
                    // three gets three messages.
                    if (null == settlementTypeObj) {
                        this.addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString(
                                        "当前单的付款明细分录第%s行：结算方式为空，无法确认排款。"
                                        , "PayApplyComfirmScheValidator_2", "fi-cas-opplugin", new Object[0]), count));
                        result = false;
                    }
                    //付款账户
                    DynamicObject payAcctObj = payApplyEntry.getDynamicObject("entry_payeraccbank");
                    if (null == payAcctObj) {
                        this.addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString(
                                        "当前单的付款明细分录第%s行：付款账户为空，无法确认排款。"
                                        , "PayApplyComfirmScheValidator_3", "fi-cas-opplugin", new Object[0]), count));
                        result = false;
                    }
                    //支付渠道
                    String paymentChannel = payApplyEntry.getString("entry_paymentchannel");
                    if (EmptyUtil.isEmpty(paymentChannel)) {
                        this.addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString(
                                        "当前单的付款明细分录第%s行：支付渠道为空，无法确认排款。"
                                        , "PayApplyComfirmScheValidator_4", "fi-cas-opplugin", new Object[0]), count));
                        result = false;
                    }

                    /*********以下校验限制条件必须依赖上面三个字段均非空*********/
                    if (null != settlementTypeObj && null != payAcctObj && !EmptyUtil.isEmpty(paymentChannel)) {
                        //判断
                        boolean judge = true;
                        //校验结算类型
                        String type = settlementTypeObj.getString("settlementtype");
                        // The deeper checks run only when all three required fields are present,
                        // since they read the settlement type, account and channel. judge stops at
                        // the first failing deeper check, so a row reports at most one of the
                        // cash, account or channel errors.
                        if (SettleMentTypeEnum.MONEY.getValue().equals(type)) {
                            this.addErrorMessage(dataEntity, String.format(
                                    ResManager.loadKDString(
                                            "当前单的付款明细分录第%s行：结算方式暂不支持现金类型，无法确认排款。"
                                            , "PayApplyComfirmScheValidator_5", "fi-cas-opplugin", new Object[0]), count));
                            result = false;
                            judge = false;
                        }

                        //校验支付账户
                        if (judge) {
                            // The paying account must be a bd_accountbanks record with normal
                            // status, usable by the bill's pay organisation, listing the payee
                            // currency among its currencies, and having the row's account id.
                            QFilter filter = new QFilter("acctstatus", "=", "normal");
                            DynamicObject payOrg = payApplyDy.getDynamicObject("payorg");
                            // The base data filter limits the query to accounts that the pay
                            // organisation is allowed to use.
                            QFilter acctFilter = BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks"
                                    , Long.valueOf(payOrg.getPkValue().toString()));
                            filter.and(acctFilter);
                            //收款币别
                            DynamicObject payeeCurrency = payApplyDy.getDynamicObject("payeecurrency");
                            //匹配币别ID
                            Object acctCurrencyId = null;
                            if (null != payeeCurrency) {
                                acctCurrencyId = payeeCurrency.getPkValue();
                            }
                            // currency is a multi-value field, so the in condition asks whether
                            // the payee currency is among the account's currencies.
                            filter.and("currency.fbasedataid.id", "in", acctCurrencyId);
                            filter.and("id", "=", payAcctObj.getPkValue());
                            // exists returns false when any condition fails, so the message names
                            // all three possible reasons together.
                            boolean exist = QueryServiceHelper.exists("bd_accountbanks", new QFilter[]{filter});
                            if (!exist) {
                                this.addErrorMessage(dataEntity, String.format(
                                        ResManager.loadKDString(
                                                "当前单的付款明细分录第%s行：付款帐号使用组织不为付款组织，或币别不包含收款币别，或账户状态为非正常的银行账号。"
                                                        + "请勿进行确认排款操作。", "PayApplyComfirmScheValidator_6"
                                                , "fi-cas-opplugin", new Object[0]), count));
                                judge = false;
                                result = false;
                            }
                        }
                        //校验支付渠道
                        if (judge) {
                            // Allowed channels follow the account's two flags: bank-enterprise
                            // link needs issetbankinterface, online banking needs isopenbank, and
                            // counter payment is always allowed. For example, issetbankinterface
                            // true with isopenbank false allows only BEI and COUNTER, so an
                            // ONLINEBANK row is rejected.
                            boolean issetbankinterface = payAcctObj.getBoolean("issetbankinterface");
                            boolean isopenbank = payAcctObj.getBoolean("isopenbank");
                            List<String> values = new ArrayList<>(10);
                            if (issetbankinterface) {
                                //支持银企互联
                                if (isopenbank) {
                                    //支持网银支付+银企互联：银企互联、网银支付、柜台付款
                                    values = new ArrayList<String>(3) {
                                        {
                                            add(PaymentChannelEnum.BEI.getValue());
                                            add(PaymentChannelEnum.ONLINEBANK.getValue());
                                            add(PaymentChannelEnum.COUNTER.getValue());
                                        }
                                    };
                                } else {
                                    //网银不支持支付：银企互联、柜台付款
                                    values = new ArrayList<String>(2) {
                                        {
                                            add(PaymentChannelEnum.BEI.getValue());
                                            add(PaymentChannelEnum.COUNTER.getValue());
                                        }
                                    };
                                }
                            } else {
                                //不支持银企互联
                                if (isopenbank) {
                                    //网银支付+柜台付款：网银支付、柜台付款
                                    values = new ArrayList<String>(2) {
                                        {
                                            add(PaymentChannelEnum.ONLINEBANK.getValue());
                                            add(PaymentChannelEnum.COUNTER.getValue());
                                        }
                                    };
                                } else {
                                    //不支持网银值支付：柜台付款
                                    values = new ArrayList<String>(2) {
                                        {
                                            add(PaymentChannelEnum.COUNTER.getValue());
                                        }
                                    };
                                }
                            }
                            //存在于可选支付渠道中
                            if (!values.contains(paymentChannel)) {
                                // Reached only when the account itself passed, so this message
                                // always concerns the chosen channel, not the account.
                                this.addErrorMessage(dataEntity, String.format(
                                        ResManager.loadKDString(
                                                "当前单的付款明细分录第%s行：支付渠道不满足要求，无法确认排款。"
                                                , "PayApplyComfirmScheValidator_7", "fi-cas-opplugin", new Object[0]), count));
                                result = false;
                                judge = false;
                            }
                        }

                    }


                    //转账附言，银企互联时转账附言未填写给出提示
                    if (result) {
                        //转账附言
                        String usage = payApplyEntry.getString("entry_usage");
                        //支付渠道为银企互联，且转账附言未填写
                        if (PaymentChannelEnum.BEI.getValue().equals(paymentChannel)
                                && EmptyUtil.isEmpty(usage)) {
                            // result is the bill-wide flag carried across rows, so the remark
                            // warning appears only while the bill has no error so far; after any
                            // error, including one on an earlier row, later rows get no warning.
                            // The Warning level lets the user choose to continue instead of
                            // blocking the operation.
                            this.addMessage(dataEntity, ResManager.loadKDString("操作确认"
                                    , "PayApplyComfirmScheValidator_8", "fi-cas-opplugin", new Object[0])
                                    , ResManager.loadKDString("支付渠道为银企互联，但转账附言未填写，是否继续？"
                                            , "PayApplyComfirmScheValidator_9", "fi-cas-opplugin", new Object[0]), ErrorLevel.Warning);
                        }
                    }

                    // Logged once per payment row with the running result, so a bill with three
                    // payment rows writes three lines.
                    logger.info(String.format("申请单【%s】确认排款校验结果: {%s};"
                            , payApplyDy.getString("billno"), result));
                    count++;
                }
            }
        }
    }
}
