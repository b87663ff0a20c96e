// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.dataentity.entity;

/**
 * Base of the data entities: they have a primary key.
 */
public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
