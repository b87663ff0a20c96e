/*
 * Checks an agent payment bill before it is committed to the bank-enterprise channel. For each
 * bill, validate runs in a fixed order: org initialization, audited status, not delegated,
 * positive amount and payer account state. When a settlement type is set, it then checks the
 * channel, account closure, the per-row payee fields, an optional account check and an amount
 * match. Almost every failure throws KDBizException, which stops validation of this bill and of
 * any later bills; only a message from the account commit check is added to the bill and lets the
 * loop continue. preparePropertys names the fields these checks read.
 */
package kd.fi.cas.validator;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.cas.business.errorcode.AgentPayErrorCode;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.PayBusinessTypeEnum;
import kd.fi.cas.enums.PaymentChannelEnum;
import kd.fi.cas.helper.AccountBankHelper;
import kd.fi.cas.helper.AgentPayBillHelper;
import kd.fi.cas.helper.BaseDataHelper;
import kd.fi.cas.helper.CasHelper;
import kd.fi.cas.helper.SystemParameterHelper;
import kd.fi.cas.helper.SystemStatusCtrolHelper;
import kd.fi.cas.util.CheckUtils;
import kd.fi.cas.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class AgentPayBillCommitBEValidator extends AbstractValidator {
    /**
     * Used only to log a failure while reading the cs125 parameter.
     */
    private static Log logger = LogFactory.getLog(PaymentBeiValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // Extends the base selection with every field that validate reads from the bill and its
        // entry rows, so they are loaded with the data entities.
        Set<String> selectors = super.preparePropertys();
        selectors.add("billstatus");
        selectors.add("payamount");
        selectors.add("org");
        selectors.add("payeracctbank");
        selectors.add("settletype");
        selectors.add("paymentchannel");
        selectors.add("entry");
        selectors.add("iscrosspay");
        selectors.add("isencryption");
        selectors.add("delegorg");
        selectors.add("payeebanknumber");
        selectors.add("recprovince");
        selectors.add("reccity");
        selectors.add("e_remark");
        selectors.add("e_encryptamount");
        selectors.add("e_amount");
        selectors.add("businesstype");
        return selectors;
    }

    public void validate() {
        AgentPayErrorCode agentPayErrorCode = new AgentPayErrorCode();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject info = dataEntity.getDataEntity();
            // The org must have finished initialization; the message carries the org's localized
            // name.
            if (!SystemStatusCtrolHelper.isInitEnable(info.getDynamicObject("org").getLong("id")))
                throw new KDBizException(SystemStatusCtrolHelper.getNotInitMsg(CasHelper.getLocalValue(info.getDynamicObject("org"), "name")));
            String billStatus = info.getString("billstatus");
            // Only audited bills may be committed; any other status throws.
            if (!billStatus.equals(BillStatusEnum.AUDIT.getValue())) {
                throw new KDBizException(agentPayErrorCode
                        .STATUS_CANNOT_COMMITBE(), new Object[0]);
            }
            if (AgentPayBillHelper.isDelegAgent(info)) {
                throw new KDBizException(agentPayErrorCode
                        .DELEG_AGENTPAY(), new Object[0]);
            }
            // Zero and negative amounts are rejected.
            if (info.getBigDecimal("payamount")
                    .compareTo(BigDecimal.ZERO) <= 0)
                throw new KDBizException(agentPayErrorCode
                        .AMOUNT_MUST_MORETHANZERO(), new Object[0]);
            DynamicObject payerAcctBank = info.getDynamicObject("payeracctbank");
            DynamicObject settleType = info.getDynamicObject("settletype");
            // A bill without a payer account skips the account checks, as the later null checks
            // do. A non-blank message flags just this bill and moves on to the next one.
            String msg = null != payerAcctBank ? AccountBankHelper.commitBeiValidate(payerAcctBank.getLong("id")) : null;
            if (StringUtils.isNotBlank(msg)) {
                addMessage(dataEntity, msg); continue;
            }
            // A bill with a settlement type runs the checks below and ends with continue; a bill
            // without one falls through to the exception at the end of the loop.
            if (!CasHelper.isEmpty(settleType)) {
                // The comparison ignores case, so the letter case of the stored channel value does
                // not matter.
                if (!(PaymentChannelEnum.BEI.getValue().equalsIgnoreCase(info.getString("paymentchannel")))) {
                    throw new KDBizException(agentPayErrorCode
                            .SETTLETYEP_MUSTSUPPORT_PAYTHROUGHBE(), new Object[0]);
                }
                // A closed payer account throws, and the message includes the account number.
                if (null != payerAcctBank && AccountBankHelper.isClosed(payerAcctBank.getLong("id"))) {
                    throw new KDBizException(String.format(ResManager.loadKDString("账户%s当前状态为已销户，暂无法进行业务处理。", "PaymentErrorCode_47", "fi-cas-business", new Object[0]), payerAcctBank
                            .getString("number")));
                }
                Boolean isCrossPay = info.getBoolean("iscrosspay");
                DynamicObjectCollection entry = info
                        .getDynamicObjectCollection("entry");
                // The app id is resolved from this validator's entity key because the cs125
                // parameter lookup is scoped by app.
                String appIdName = EntityMetadataCache.getDataEntityType(this.entityKey).getAppId();
                String appId = AppMetadataCache.getAppInfo(appIdName).getId();
                String businessType = info.getString("businesstype");
                boolean isDcep = BaseDataHelper.isSettleTypeDcep(settleType);
                // Province and city are required unless the settlement type is DCEP and the
                // business type is not WALLETESSAY. For example, a DCEP bill with any other
                // business type skips both checks.
                boolean isCheckDcep = (!isDcep || PayBusinessTypeEnum.WALLETESSAY.getValue().equals(businessType));
                for (int i = 0; i < entry.size(); i++) {
                    DynamicObject row = entry.get(i);
                    String bankNum = row.getString("payeebanknumber");
                    boolean isNotCheckBeBankNumb = false;
                    DynamicObject company = info.getDynamicObject("org");
                    try {
                        // The parameter is read once per row. If the lookup throws, the error is
                        // logged and the flag stays false, so the bank number stays required.
                        isNotCheckBeBankNumb = (Boolean)SystemParamServiceHelper.getAppParameter(appId, "08", company
                                .getLong("id"), "cs125");
                    } catch (Exception e) {
                        logger.error(e);
                    }
                    // Rows that are not cross-border need a payee bank number unless cs125 is on.
                    // The error argument is the 1-based row number, so the first row reports 1.
                    if (!isCrossPay && ((bankNum == null || bankNum.trim().isEmpty()) && !isNotCheckBeBankNumb)) {
                        throw new KDBizException(agentPayErrorCode
                                .EMPTYBANKNUM_CANNOT_COMMITBE(), new Object[] { Integer.valueOf(i + 1) });
                    }
                    if (!isCrossPay) {
                        String province = row.getString("recprovince");
                        if (isCheckDcep && (province == null || province.trim().isEmpty())) {
                            throw new KDBizException(agentPayErrorCode
                                    .EMPTYPROVINCE_CANNOT_COMMITBE(), new Object[] { Integer.valueOf(i + 1) });
                        }
                        String city = row.getString("reccity");
                        if (isCheckDcep && (city == null || city.trim().isEmpty())) {
                            throw new KDBizException(agentPayErrorCode
                                    .EMPTYCITY_CANNOT_COMMITBE(), new Object[] { Integer.valueOf(i + 1) });
                        }
                    }
                    // Unlike the fields above, a remark is required on every row, whether
                    // cross-border or not.
                    String remark = row.getString("e_remark");
                    if (remark == null || remark.trim().isEmpty()) {
                        throw new KDBizException(agentPayErrorCode
                                .EMPTYREMARK_CANNOT_COMMITBE(), new Object[] { Integer.valueOf(i + 1) });
                    }
                }
                // When the isBizBillCommitBe parameter holds for the org and a payer account is
                // set, any non-empty message from checkAccount is thrown as is.
                boolean tm018 = SystemParameterHelper.isBizBillCommitBe(info.getDynamicObject("org").getLong("id"));
                if (tm018 && payerAcctBank != null) {
                    DynamicObject payOrg = info.getDynamicObject("org");
                    String checkMsg = AccountBankHelper.checkAccount(payOrg, payerAcctBank);
                    if (!EmptyUtil.isEmpty(checkMsg)) {
                        throw new KDBizException(checkMsg);
                    }
                }
                // The payment amount is compared with e_encryptamount for encrypted bills and with
                // e_amount otherwise.
                if (info.getBoolean("isencryption")) {
                    CheckUtils.checkAmtEqualEAmt(info, "payamount", "e_encryptamount");
                } else {
                    CheckUtils.checkAmtEqualEAmt(info, "payamount", "e_amount");
                }
                // For a bill that passed all the checks, this skips the missing-settlement-type
                // exception below.
                continue;
            }
            throw new KDBizException(agentPayErrorCode
                    .EMPTYSETTLETYEP_CANNOT_COMMITBE(), new Object[0]);
        }
    }
}
