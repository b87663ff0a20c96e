package kd.fi.cas.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 操作执行帮助类
 */
public class OperateServiceHelper {

    /**
     * Runs the host operation on the given data, which may be bills or bill ids.
     */
    public static OperationResult execOperate(String operationKey, String entity, Object[] data, OperateOption option) {
        // A pass-through that adds no checks of its own.
        return OperationServiceHelper.executeOperate(operationKey, entity, data, option);
    }
}
