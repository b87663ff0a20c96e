// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

/**
 * Saves bills to the store, each under its type's entity name.
 */
public class SaveServiceHelper {
    public static void save(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            DataStore.save(bill);
        }
    }
}
