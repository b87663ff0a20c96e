// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * The rows of an entry (or of a multi-select base data field).
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType rowType;

    public DynamicObjectCollection(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    public DynamicObjectType getRowType() {
        return rowType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        return row;
    }
}
