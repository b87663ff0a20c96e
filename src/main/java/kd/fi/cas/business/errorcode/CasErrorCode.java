package kd.fi.cas.business.errorcode;

/**
 * 出纳通用错误码
 */
public class CasErrorCode {
}
