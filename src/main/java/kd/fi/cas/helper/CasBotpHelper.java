package kd.fi.cas.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.util.EmptyUtil;

/**
 * 单据上下游关联帮助类，关联关系记录在单据的来源单据类型与来源单据id上
 */
public class CasBotpHelper {

    public static boolean isPushedBy(DynamicObject bill, String srcEntity) {
        // srcEntity must not be null. A bill with no source type gives false.
        return srcEntity.equals(bill.getString("sourcebilltype"));
    }

    /**
     * Returns the source bill id of the stored target bill when that source is of srcEntity, else
     * an empty set.
     */
    public static Set<Long> getSrcBillByDestBill(long destId, String destEntity, String srcEntity) {
        // A bill records one source, so the set holds at most one id.
        Set<Long> srcIds = new HashSet<>(1);
        DynamicObject destBill = QueryServiceHelper.queryOne(destEntity, "sourcebilltype,sourcebillid", new QFilter("id", "=", destId).toArray());
        // The type must match and a source id must be set; otherwise the set stays empty.
        if (srcEntity.equals(destBill.getString("sourcebilltype"))
                && EmptyUtil.isNotEmpty(destBill.getLong("sourcebillid"))) {
            srcIds.add(destBill.getLong("sourcebillid"));
        }
        return srcIds;
    }

    /**
     * Removes the link of the stored receipt to its source bill when the source is one of the
     * given types.
     */
    public static void deleteRation(Long destId, String[] srcEntities) {
        DynamicObject recBill = BusinessDataServiceHelper.loadSingle(destId, "cas_recbill");
        if (Arrays.asList(srcEntities).contains(recBill.getString("sourcebilltype"))) {
            // Type and id are cleared together so no half link is left. The save runs only when
            // the link is cleared.
            recBill.set("sourcebilltype", null);
            recBill.set("sourcebillid", null);
            SaveServiceHelper.save(new DynamicObject[]{recBill});
        }
    }
}
