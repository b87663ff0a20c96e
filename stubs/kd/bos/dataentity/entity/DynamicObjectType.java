// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.dataentity.entity;

/**
 * The type of a data object, known by its entity name.
 */
public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
