/*
 * Supplies the error code raised when someone deletes a receipt bill that is not in the saved
 * state, with its localized message.
 */
package kd.fi.cas.business.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 收款单错误码
 */
public class ReceivErrorCode {

    public ErrorCode STATUS_CANNOT_DELETE() {
        return new ErrorCode("STATUS_CANNOT_DELETE", ResManager.loadKDString("只有暂存状态的收款单才能删除。", "ReceivErrorCode_0", "fi-cas-business"));
    }
}
