package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.cas.enums.SettleMentTypeEnum;

/**
 * 基础资料帮助类
 */
public class BaseDataHelper {

    /**
     * True when the settle type is of the digital currency (DCEP) kind.
     */
    public static boolean isSettleTypeDcep(DynamicObject settleType) {
        // With the constant first, a null settlementtype gives false. settleType itself must not
        // be null.
        return SettleMentTypeEnum.DCEP.getValue().equals(settleType.getString("settlementtype"));
    }
}
