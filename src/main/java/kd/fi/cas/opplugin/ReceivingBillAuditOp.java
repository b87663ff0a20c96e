/*
 * Configures the receiving bill audit operation. It adds billstatus, billno, payer, payername and
 * receivingtype to the fields loaded for the bills and attaches an audit validator bound to
 * cas_recbill. It also attaches an automatic-audit validator when the operation option carries a
 * gl_intellexecschema variable.
 */
package kd.fi.cas.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.fi.cas.helper.CasHelper;
import kd.fi.cas.validator.BillAutoAuditValidator;
import kd.fi.cas.validator.ReceivingBillAuditValidator;

/**
 * 收款单审核操作插件
 */
public class ReceivingBillAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> lst = e.getFieldKeys();
        lst.add("billstatus");
        lst.add("billno");
        lst.add("payer");
        lst.add("payername");
        lst.add("receivingtype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        ReceivingBillAuditValidator validator = new ReceivingBillAuditValidator();
        //设置校验单据标识
        validator.setEntityKey("cas_recbill");
        //添加单据校验器
        e.addValidator(validator);

        // When CasHelper.isEmpty judges this option variable empty, only the audit validator is
        // added; the base class hook runs after both.
        if (!CasHelper.isEmpty(getOption().getVariables().get("gl_intellexecschema"))) { // 智能执行启用自动审核
            e.addValidator(new BillAutoAuditValidator());
        }
        super.onAddValidators(e);
    }
}
