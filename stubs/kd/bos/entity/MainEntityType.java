// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * The type of a bill entity; its app is the part of the entity name before the first "_".
 */
public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        int end = getName().indexOf('_');
        return end < 0 ? getName() : getName().substring(0, end);
    }
}
