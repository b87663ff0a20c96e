/*
 * Supplies the error codes that stop an agent pay bill from being committed to the bank-enterprise
 * interface. Each method builds a new ErrorCode that pairs a fixed code with a message loaded from
 * the fi-cas-business resources under a numbered key. The methods are instance methods, so a
 * caller needs an AgentPayErrorCode object.
 */
package kd.fi.cas.business.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 代发单错误码
 */
public class AgentPayErrorCode {

    public ErrorCode STATUS_CANNOT_COMMITBE() {
        return new ErrorCode("STATUS_CANNOT_COMMITBE", ResManager.loadKDString("只有已审核的代发单才能提交银企。", "AgentPayErrorCode_0", "fi-cas-business"));
    }

    public ErrorCode DELEG_AGENTPAY() {
        return new ErrorCode("DELEG_AGENTPAY", ResManager.loadKDString("委托代发的代发单不能提交银企。", "AgentPayErrorCode_1", "fi-cas-business"));
    }

    public ErrorCode AMOUNT_MUST_MORETHANZERO() {
        return new ErrorCode("AMOUNT_MUST_MORETHANZERO", ResManager.loadKDString("代发金额必须大于零，不能提交银企。", "AgentPayErrorCode_2", "fi-cas-business"));
    }

    public ErrorCode SETTLETYEP_MUSTSUPPORT_PAYTHROUGHBE() {
        return new ErrorCode("SETTLETYEP_MUSTSUPPORT_PAYTHROUGHBE", ResManager.loadKDString("支付渠道不为银企互联，不能提交银企。", "AgentPayErrorCode_3", "fi-cas-business"));
    }

    public ErrorCode EMPTYBANKNUM_CANNOT_COMMITBE() {
        // The message holds one %s for the detail row, so the caller must format it with the row
        // number, e.g. 3 gives a message about row 3. The province, city and remark codes below
        // take a row number the same way.
        return new ErrorCode("EMPTYBANKNUM_CANNOT_COMMITBE", ResManager.loadKDString("代发明细第%s行收款行联行号为空，不能提交银企。", "AgentPayErrorCode_4", "fi-cas-business"));
    }

    public ErrorCode EMPTYPROVINCE_CANNOT_COMMITBE() {
        return new ErrorCode("EMPTYPROVINCE_CANNOT_COMMITBE", ResManager.loadKDString("代发明细第%s行收款行所在省为空，不能提交银企。", "AgentPayErrorCode_5", "fi-cas-business"));
    }

    public ErrorCode EMPTYCITY_CANNOT_COMMITBE() {
        return new ErrorCode("EMPTYCITY_CANNOT_COMMITBE", ResManager.loadKDString("代发明细第%s行收款行所在市为空，不能提交银企。", "AgentPayErrorCode_6", "fi-cas-business"));
    }

    public ErrorCode EMPTYREMARK_CANNOT_COMMITBE() {
        return new ErrorCode("EMPTYREMARK_CANNOT_COMMITBE", ResManager.loadKDString("代发明细第%s行附言为空，不能提交银企。", "AgentPayErrorCode_7", "fi-cas-business"));
    }

    public ErrorCode EMPTYSETTLETYEP_CANNOT_COMMITBE() {
        // Unlike the row-level codes, this message takes no argument and can be used as loaded.
        return new ErrorCode("EMPTYSETTLETYEP_CANNOT_COMMITBE", ResManager.loadKDString("结算方式为空，不能提交银企。", "AgentPayErrorCode_8", "fi-cas-business"));
    }
}
