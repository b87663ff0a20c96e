package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 银行账户帮助类
 */
public class AccountBankHelper {

    private static final String ENTITY = "bd_accountbanks";

    /**
     * True when the stored bank account is closed.
     */
    public static boolean isClosed(long acctId) {
        // The account must both exist and be closed. An unknown id gives false.
        return QueryServiceHelper.exists(ENTITY, new QFilter[]{new QFilter("id", "=", acctId), new QFilter("acctstatus", "=", "closed")});
    }

    /**
     * Returns a message naming the account when it is not set up for the bank interface, else
     * null.
     */
    public static String commitBeiValidate(long acctId) {
        // Only number and the interface flag are read.
        DynamicObject acct = QueryServiceHelper.queryOne(ENTITY, "number,issetbankinterface", new QFilter("id", "=", acctId).toArray());
        // When the flag is set the check passes with null. Otherwise the message names the account
        // number.
        if (acct.getBoolean("issetbankinterface")) {
            return null;
        }
        return String.format(ResManager.loadKDString("银行账户%s未开通银企互联，不能提交银企。", "AccountBankHelper_0", "fi-cas-business"), acct.getString("number"));
    }

    /**
     * Returns a message when the account is not usable by the org, else null.
     */
    public static String checkAccount(DynamicObject org, DynamicObject acct) {
        // The base data filter limits results to accounts the org may use. The next line narrows
        // it to this one account.
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter(ENTITY, org.getLong("id"));
        filter.and("id", "=", acct.getPkValue());
        if (QueryServiceHelper.exists(ENTITY, new QFilter[]{filter})) {
            return null;
        }
        // The positional placeholders take the account number first and the org name second.
        return String.format(ResManager.loadKDString("银行账户%1$s不是组织%2$s的可用账户，不能提交银企。", "AccountBankHelper_1", "fi-cas-business"), acct.getString("number"), org.getString("name"));
    }
}
