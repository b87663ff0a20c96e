/*
 * Checks a cross-border agent payment bill on submit against the cross-border transaction type it
 * has selected. Bills not flagged as cross-border, or with no transaction type, are skipped. For
 * every other bill, validate tests, in order, the payment currency against the type's currency
 * list, the type's cross-currency flag, its same-bank limit (via isWrongTradeType), and the payee
 * countries, using isContain for both list lookups. Failures are added as error messages on the
 * bill rather than thrown, so one bill can collect several messages and the loop still moves on to
 * the next bill.
 */
package kd.fi.cas.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.StringUtils;

/**
 * 代付申请单（跨境）
 * 提交时校验跨境交易类型
 */
public class AgentCrossSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject info = data.getDataEntity();
            // 是否跨境支付
            if (!info.getBoolean("iscrosspay")) {
                continue;
            }
            // Without a transaction type there is nothing to compare against, so none of the
            // checks below run for this bill.
            DynamicObject crossTranType = info.getDynamicObject("crosstrantype");
            if (null == crossTranType) {
                continue;
            }
            DynamicObject currency, dpcurrency;
            currency = info.getDynamicObject("currency");
            dpcurrency = info.getDynamicObject("dpcurrency");
            // 是否多币别
            Boolean isdiffcur = info.getBoolean("isdiffcur");
            // The currency checked against the type's list is the bill's currency, or dpcurrency
            // when the bill is marked multi-currency.
            DynamicObject payCurrency = currency;
            if (isdiffcur) {
                payCurrency = dpcurrency;
            }
            DynamicObjectCollection crossCurr = crossTranType.getDynamicObjectCollection("currency");// 交易类型支持的币别
            // An empty or missing currency list on the type means any currency passes this check.
            if (crossCurr != null && crossCurr.size() > 0 && !isContain(crossCurr, payCurrency)) {// 交易类型支持的币别不包括“付款币别”
                this.addErrorMessage(data, ResManager.loadKDString("所选交易类型不支持付款币别业务，请重新选择交易类型。",
                        "AgentCrossSubmitValidator_0", "fi-cas-opplugin",
                        new Object[0]));
            }
            // This runs whether or not isdiffcur is set. When the type disallows cross-currency,
            // both currencies must be present and share a primary key, so a missing currency also
            // yields the error.
            if (!crossTranType.getBoolean("iscrosscurrency")
                    && (null == dpcurrency || null == currency || !dpcurrency.getPkValue().equals(currency.getPkValue()))) {
                this.addErrorMessage(data, ResManager.loadKDString("所选交易类型不支持跨币别交易，而收款账户的币别不等于付款币别，请重新选择交易类型。",
                        "AgentCrossSubmitValidator_1", "fi-cas-opplugin",
                        new Object[0]));
            }
            // 限定同行交易
            if (crossTranType.getBoolean("islimitsamebank")) {
                DynamicObject payerbank = info.getDynamicObject("payerbank");
                String paysc = payerbank.getString("swift_code");
                String payun = payerbank.getString("union_number");
                // The same-bank check only applies when the payer bank has a SWIFT code of at
                // least four characters or a union number of at least three characters; otherwise
                // no row is compared.
                if ((StringUtils.hasLength(paysc) && paysc.length() >= 4) || (StringUtils.hasLength(payun) && payun.length() >= 3)) {
                    DynamicObjectCollection entry = info.getDynamicObjectCollection("entry");
                    if (entry != null) {
                        for (DynamicObject row : entry) {
                            String recsc = row.getString("recswiftcode");
                            String recun = row.getString("payeebanknumber");
                            // Each failing row adds its own message, so three mismatched rows give
                            // the same message three times.
                            boolean isWrongTradeType = isWrongTradeType(paysc, recsc, payun, recun);
                            if (isWrongTradeType) {
                                this.addErrorMessage(data, ResManager.loadKDString("所选交易类型限定同行交易，请重新选择交易类型。",
                                        "AgentCrossSubmitValidator_4", "fi-cas-opplugin",
                                        new Object[0]));
                            }
                        }
                    }
                }
            }
            // The entry is read again here because the same-bank block above only runs for some
            // types, while the country checks need it for every type.
            DynamicObjectCollection entry = info.getDynamicObjectCollection("entry");
            if (entry != null) {
                // 校验收款方的国家或地区是否在交易类型支持范围内
                if (crossTranType.getBoolean("iscountry")) {
                    DynamicObjectCollection crossCountry = crossTranType.getDynamicObjectCollection("country");// 交易类型支持的国家或地区
                    if (crossCountry != null && crossCountry.size() > 0) {
                        for (DynamicObject row : entry) {
                            DynamicObject recCountry = row.getDynamicObject("reccountry");
                            if (recCountry != null) {
                                if (!isContain(crossCountry, recCountry)) {
                                    this.addErrorMessage(data,
                                            String.format(ResManager.loadKDString("所选交易类型支持的国家或地区不包括“%s”。", "AgentCrossSubmitValidator_2",
                                                    "fi-cas-opplugin", new Object[0]), recCountry.getString("name")));
                                }
                            }

                        }
                    }
                } else {
                    // Without iscountry, each payee country must equal the bill's paycountry by
                    // primary key; with no paycountry set, no row is checked.
                    DynamicObject payCountry = info.getDynamicObject("paycountry");
                    if (null != payCountry) {
                        for (DynamicObject row : entry) {
                            DynamicObject recCountry = row.getDynamicObject("reccountry");
                            if (null != recCountry && !payCountry.getPkValue().equals(recCountry.getPkValue())) {
                                this.addErrorMessage(data,
                                        ResManager.loadKDString("所选交易类型仅支持收付款方国家或地区相同的交易，请重新选择交易类型。",
                                                "AgentCrossSubmitValidator_3", "fi-cas-opplugin",
                                                new Object[0]));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 限定同行交易 判断收付款行是否不属于同一银行
     *
     * @param paysc 付款行 SWIFT 码
     * @param recsc 收款行 SWIFT 码
     * @param payun 付款行 联行号
     * @param recun 收款行 联行号
     * @return SWIFT 码前4位或联行号前3位不同时返回 true
     */
    private boolean isWrongTradeType(String paysc, String recsc, String payun, String recun) {
        // Either code pair alone can fail the check, and a pair is compared only when both of its
        // codes are long enough. For example, SWIFT codes ABCD1234 and ABCE5678 differ in their
        // first four characters, so the result is true even if the union numbers match; if one
        // SWIFT code is blank, only the union numbers decide.
        if ((StringUtils.hasLength(paysc) && StringUtils.hasLength(recsc) && paysc.length() >= 4 && recsc.length() >= 4
                && !paysc.substring(0, 4).equals(recsc.substring(0, 4)))
                || (StringUtils.hasLength(payun) && StringUtils.hasLength(recun) && payun.length() >= 3 && recun.length() >= 3
                && !payun.substring(0, 3).equals(recun.substring(0, 3)))) {
            return true;
        }
        return false;
    }

    /**
     * 判断交易类型支持的基础资料中是否包含指定对象
     *
     * @param objs 交易类型支持的基础资料集合
     * @param obj  待判断的对象
     * @return 包含时返回 true
     */
    private boolean isContain(DynamicObjectCollection objs, DynamicObject obj) {
        // Each element of the collection holds the referenced record under fbasedataid, so the
        // match is by that record's primary key, not by the element's own key; an empty collection
        // gives false.
        for (DynamicObject info : objs) {
            if (obj.getPkValue().equals(info.getDynamicObject("fbasedataid").getPkValue())) {
                return true;
            }
        }
        return false;
    }

}
