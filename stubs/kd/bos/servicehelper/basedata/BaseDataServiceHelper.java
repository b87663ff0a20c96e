// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

/**
 * Base data control: base data is usable by the org in its useorg.
 */
public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        // The entity's control strategy is ignored, unlike the platform.
        return new QFilter("useorg", "=", orgId);
    }
}
