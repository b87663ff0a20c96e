// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.ext.fi.ai;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Vouchers built from bills: stored gl_voucher whose sourcebilltype and sourcebillid name them.
 */
public class DapVoucherUtil {
    public static Set<Long> getBuildVch(Set<Object> billIds, String entity) {
        QFilter filter = new QFilter("sourcebilltype", "=", entity).and("sourcebillid", "in", billIds);
        return QueryServiceHelper.query("gl_voucher", "id", filter.toArray()).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toSet());
    }
}
