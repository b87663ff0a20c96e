/*
 * Checks whether an org has finished its cashier initialisation and builds the message shown when
 * it has not.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 出纳系统状态控制帮助类
 */
public class SystemStatusCtrolHelper {

    /**
     * True when the org's cashier initialisation is stored as finished.
     */
    public static boolean isInitEnable(long orgId) {
        // The check passes only when a cas_init record for the org has isfinishinit set to true.
        // An org with no such record counts as not initialised.
        return QueryServiceHelper.exists("cas_init", new QFilter[]{new QFilter("org", "=", orgId), new QFilter("isfinishinit", "=", Boolean.TRUE)});
    }

    /**
     * Takes the org's name, not its id, to fill the message.
     */
    public static String getNotInitMsg(String orgName) {
        return String.format(ResManager.loadKDString("组织%s的出纳系统未结束初始化，不能进行业务处理。", "SystemStatusCtrolHelper_0", "fi-cas-business"), orgName);
    }
}
