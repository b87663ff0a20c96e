package kd.fi.cas.business.writeback;

/**
 * 代发放单反写消费者
 */
public class AgentWriteBackConsumer {
}
