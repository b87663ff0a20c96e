/*
 * Checks on save that a receipt bill's actual received amount equals the usable amount of its
 * selected drafts. A draft that matches a log record named in the cas_draftinfo entries takes its
 * value from the logged deal amount. The remaining drafts are loaded through the
 * cdm_payandrecdraft_f7 entity, and their availableamount values are summed. Bills with no
 * selected drafts skip the check.
 */
package kd.fi.cas.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.cas.util.EmptyUtil;

/**
 * @Description :收款单选票校验器
 */
public class RecDraftSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            BigDecimal recAmount = info.getBigDecimal("actrecamt");
            DynamicObjectCollection draftInfoEntrys = info.getDynamicObjectCollection("cas_draftinfo");
            DynamicObjectCollection draftBillColl = (DynamicObjectCollection) info.get("draftbill");
            // 如果票据集合不为空，需要校验实际收款金额与票据可用金额是否相等
            if (!EmptyUtil.isEmpty(draftBillColl)) {
                // The ids come from the multi-select base-data field through fbasedataid.id.
                List<Long> draftBillIdList =
                        draftBillColl.stream().map(i -> i.getLong("fbasedataid.id")).collect(Collectors.toList());
                List<Long> logIdList = new ArrayList(10);
                BigDecimal totalDealAmount = BigDecimal.ZERO;
                List<Long> saveLogIdList = new ArrayList(10);


                // 选票记录中日志id不为空的，从票据日志中取处理金额
                draftInfoEntrys.stream().filter((v) -> !EmptyUtil.isEmpty(v.getLong("draftbilllogid"))).forEach((v) -> {
                    logIdList.add(v.getLong("draftbilllogid"));
                });
                // Logs are loaded only when at least one entry carries a log id; otherwise every
                // draft is valued by availableamount.
                if (!EmptyUtil.isEmpty(logIdList)) {
                    QFilter qFilter = new QFilter("id", "in", logIdList);
                    DynamicObject[] draftBillLogs =
                            BusinessDataServiceHelper.load("cdm_draftbill_log", "id,draftid,dealamount", qFilter.toArray());

                    for (long draftBillId : draftBillIdList) {
                        for (DynamicObject draftBillLog : draftBillLogs) {
                            // A draft that matches several logs adds every logged amount and is
                            // listed once per match. For example, draft 7 with logs of 30 and 50
                            // adds 80.
                            if (draftBillId == draftBillLog.getLong("draftid")) {
                                totalDealAmount = totalDealAmount.add(draftBillLog.getBigDecimal("dealamount"));
                                saveLogIdList.add(draftBillId);
                            }
                        }
                    }
                }

                // removeAll drops every occurrence, so a draft already valued by its logs is not
                // counted again through availableamount.
                draftBillIdList.removeAll(saveLogIdList);
                DynamicObject[] draftDataArr = BusinessDataServiceHelper
                        .load(draftBillIdList.toArray(), MetadataServiceHelper.getDataEntityType("cdm_payandrecdraft_f7"));
                BigDecimal billAmount = Arrays.stream(draftDataArr)
                        .map((i) -> i.getBigDecimal("availableamount"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                billAmount = billAmount.add(totalDealAmount);
                // compareTo ignores scale, so 100.0 and 100.00 count as equal. Only a real
                // difference in value raises the error.
                if (recAmount.compareTo(billAmount) != 0) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("票据可用金额合计必须与收款单金额相同。",
                                    "RecBillSelectDraftEdit_0",
                                    "fi-cas-opplugin"));
                }
            }
        }
    }
}
