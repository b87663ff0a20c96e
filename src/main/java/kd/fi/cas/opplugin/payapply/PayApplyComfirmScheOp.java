/*
 * Plugs into the payment application's confirm-schedule operation. It names the fields the check
 * reads so they are loaded with each bill, and it registers PayApplyComfirmScheValidator as the
 * operation's validator.
 */
package kd.fi.cas.opplugin.payapply;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.fi.cas.validator.payapply.PayApplyComfirmScheValidator;

/**
 * 付款申请单确认排款操作插件
 */
public class PayApplyComfirmScheOp extends AbstractOperationServicePlugIn {

    /**
     * Adds the head, application entry and payment detail fields that the schedule confirmation
     * validator reads.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> lst = e.getFieldKeys();
        // A field that the validator reads must be listed here to be loaded with the bill, so a
        // new check on another field needs a new entry.
        lst.add("billno");
        lst.add("billstatus");
        lst.add("invalidflag");
        lst.add("paidstatus");
        lst.add("payorg");
        lst.add("payeecurrency");
        //申请明细
        lst.add("cas_payapplyentry");
        lst.add("e_chgstatus");
        lst.add("e_payeeamount");
        //付款明细
        lst.add("cas_payinfo");
        lst.add("entry_paystatus");
        lst.add("entry_payeeamount");
        lst.add("entry_settlementtype");
        // A dotted key loads a property of the referenced base data, here the settlement type's
        // own settlementtype.
        lst.add("entry_settlementtype.settlementtype");
        lst.add("entry_payeraccbank");
        // The payer bank account's bank-interface and open flags are loaded the same way, through
        // dotted keys.
        lst.add("entry_payeraccbank.issetbankinterface");
        lst.add("entry_payeraccbank.isopenbank");
        lst.add("entry_paymentchannel");
        lst.add("entry_usage");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Each call adds a new validator instance.
        e.addValidator(new PayApplyComfirmScheValidator());
    }
}
