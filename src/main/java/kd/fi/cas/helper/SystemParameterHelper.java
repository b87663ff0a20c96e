package kd.fi.cas.helper;

import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 出纳系统参数帮助类
 */
public class SystemParameterHelper {

    /**
     * Reads the cashier app parameter of the org; true only when it is set to true.
     */
    public static boolean getParameterBoolean(long orgId, String key) {
        // The cas app id is looked up on every call.
        String appId = AppMetadataCache.getAppInfo("cas").getId();
        // Boolean.TRUE.equals makes a missing or non-Boolean value count as false.
        return Boolean.TRUE.equals(SystemParamServiceHelper.getAppParameter(appId, "08", orgId, key));
    }

    /**
     * Parameter tm018: business bills committed to the bank interface check the payer account
     * against the paying org.
     */
    public static boolean isBizBillCommitBe(long orgId) {
        return getParameterBoolean(orgId, "tm018");
    }
}
