// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity;

/**
 * Entity metadata by entity name.
 */
public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entity) {
        return new MainEntityType(entity);
    }
}
