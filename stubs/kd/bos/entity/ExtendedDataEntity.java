// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A bill as a validator sees it.
 */
public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
