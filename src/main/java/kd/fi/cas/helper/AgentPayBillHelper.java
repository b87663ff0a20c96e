package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.cas.util.EmptyUtil;

/**
 * 代发单帮助类
 */
public class AgentPayBillHelper {

    /**
     * True when the agent pay bill was pushed from another agent pay bill (delegated agent pay).
     */
    public static boolean isDelegPush(DynamicObject bill) {
        // With the constant first, a null source type gives false.
        return "cas_agentpaybill".equals(bill.getString("sourcebilltype"));
    }

    /**
     * True when the agent pay bill delegates its payment to another org.
     */
    public static boolean isDelegAgent(DynamicObject bill) {
        // Any non-empty delegorg value counts as delegated.
        return EmptyUtil.isNotEmpty(bill.get("delegorg"));
    }
}
