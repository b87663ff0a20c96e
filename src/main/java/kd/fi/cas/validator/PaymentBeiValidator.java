package kd.fi.cas.validator;

/**
 * 付款单提交银企校验器，其类名用作提交银企校验的日志名
 */
public class PaymentBeiValidator {
}
