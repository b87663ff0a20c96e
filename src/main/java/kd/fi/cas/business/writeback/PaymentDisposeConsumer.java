package kd.fi.cas.business.writeback;

/**
 * 付款单反写消费者
 */
public class PaymentDisposeConsumer {
}
