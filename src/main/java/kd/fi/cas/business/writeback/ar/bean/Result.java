/*
 * Holds a service reply. Callers pass the check only when code is "0" and otherwise raise
 * errorInfo as the message.
 */
package kd.fi.cas.business.writeback.ar.bean;

/**
 * 应付服务返回结果，code 为 "0" 表示通过
 */
public class Result {

    private String code;

    private String errorInfo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
