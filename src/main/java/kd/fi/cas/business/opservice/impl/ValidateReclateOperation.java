/*
 * Guards the delete of a bill that was pushed from a source bill. It asks the source bill's app,
 * through the write-back validation, whether the delete is allowed, and that call throws when the
 * app refuses.
 */
package kd.fi.cas.business.opservice.impl;

import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.cas.business.writeback.WriteBackValidateHelper;
import kd.fi.cas.business.writeback.consts.WriteBackOperateEnum;
import kd.fi.cas.util.EmptyUtil;

/**
 * 单据删除时的源单反写校验
 */
public class ValidateReclateOperation {

    /**
     * This is the bill being deleted. It must carry sourcebilltype and sourcebillid for the check.
     */
    private final DynamicObject bill;

    public ValidateReclateOperation(DynamicObject bill) {
        this.bill = bill;
    }

    /**
     * 单据有源单且源单类型不在排除之列时，询问源单所属应用是否接受删除
     */
    public void srcBillReverseOpValidate(List<String> excludedTypes) {
        String srcType = bill.getString("sourcebilltype");
        // A bill with no source type, or with a type in excludedTypes, is skipped. A delete check
        // passes no consumer.
        if (EmptyUtil.isNotEmpty(srcType) && !excludedTypes.contains(srcType)) {
            WriteBackValidateHelper.writeBackValidate(bill, WriteBackOperateEnum.DELETE, null, new HashMap<>());
        }
    }
}
