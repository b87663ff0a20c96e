package kd.fi.cas;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.kdtx.sdk.check.TxCheckUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Puts bills in the host stand-in's store and runs operations on them as the host does.
 */
public abstract class OperationTestBase {

    /**
     * Host state is static and shared by all tests, so stored bills, recorded calls, canned
     * answers, parameters and locked ids are cleared before each test.
     */
    @BeforeEach
    void clearHost() {
        DataStore.clear();
        DispatchServiceHelper.CALLS.clear();
        DispatchServiceHelper.ANSWERS.clear();
        SystemParamServiceHelper.PARAMETERS.clear();
        TxCheckUtil.LOCKED.clear();
    }

    /**
     * A new object of the entity holding the given name, value pairs.
     */
    protected static DynamicObject bill(String entity, Object... namesAndValues) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // Arguments are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            bill.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return bill;
    }

    /**
     * Adds a row to the object's entry and returns the object.
     */
    protected static DynamicObject row(DynamicObject bill, String entry, Object... namesAndValues) {
        DynamicObject row = bill.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // Returns the parent rather than the new row so calls nest, for example row(row(bill,
        // ...), ...).
        return bill;
    }

    /**
     * Saves the bill; without an id it gets one.
     */
    protected static DynamicObject save(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    protected static DynamicObject reload(DynamicObject bill) {
        // Loads the stored copy by id, so assertions see what the operation saved and not the
        // object held in memory.
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDynamicObjectType());
    }

    /**
     * Runs the operation on the stored bills by id, with the given option variables as name, value
     * pairs.
     */
    protected static OperationResult run(String operation, String entity, DynamicObject[] bills, String... variables) {
        OperateOption option = OperateOption.create();
        // Option variables are name, value string pairs, the same layout as bill().
        for (int i = 0; i < variables.length; i += 2) {
            option.setVariableValue(variables[i], variables[i + 1]);
        }
        // Only ids are passed and the operation reads the stored bills, so changes made in memory
        // after the last save are not seen.
        Object[] ids = new Object[bills.length];
        for (int i = 0; i < bills.length; i++) {
            ids[i] = bills[i].getPkValue();
        }
        return OperationServiceHelper.executeOperate(operation, entity, ids, option);
    }

    protected static OperationResult run(String operation, String entity, DynamicObject bill, String... variables) {
        return run(operation, entity, new DynamicObject[]{bill}, variables);
    }
}
