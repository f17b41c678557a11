/* Stand-in of the host platform's metadata model: EntityMetadata (not part of the product). */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * The design-time data model of a form: one flat list of all its entities and fields, the tree
 * being expressed by each item's parent id.
 */
public class EntityMetadata extends AbstractMetadata {

    private static final long serialVersionUID = 1L;

    private final List<EntityItem<?>> items = new ArrayList<>();

    /** All entities and fields, main entity first; the same live list on every call. */
    public List<EntityItem<?>> getItems() {
        return items;
    }

    /** The first {@link MainEntity} of the item list, or null when there is none. */
    public MainEntity getRootEntity() {
        for (EntityItem<?> item : items) {
            if (item instanceof MainEntity) {
                return (MainEntity) item;
            }
        }
        return null;
    }

    /**
     * Brings each entity's own field list in step with the flat item list: a field belongs to the
     * entity its parent id names. Fields still listed there keep their position; fields no longer
     * in the flat list, or moved to another parent, leave it; fields missing from it are appended
     * in flat-list order.
     *
     * @param rebuild accepted for the host signature; the rebuild is the same either way
     */
    public void createIndex(boolean rebuild) {
        Map<String, List<EntityItem<?>>> fieldsByParent = new HashMap<>();
        for (EntityItem<?> item : items) {
            if (item instanceof Field && item.getParentId() != null) {
                fieldsByParent.computeIfAbsent(item.getParentId(), k -> new ArrayList<>()).add(item);
            }
        }
        for (EntityItem<?> item : items) {
            if (!(item instanceof Entity)) {
                continue;
            }
            List<EntityItem<?>> expected = fieldsByParent.getOrDefault(item.getId(), Collections.emptyList());
            Set<Object> wanted = identitySet();
            wanted.addAll(expected);
            Set<Object> kept = identitySet();
            List<EntityItem<?>> children = ((Entity<?, ?>) item).getItems();
            children.removeIf(child -> !wanted.contains(child) || !kept.add(child));
            for (EntityItem<?> field : expected) {
                if (kept.add(field)) {
                    children.add(field);
                }
            }
        }
    }

    private static Set<Object> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }
}
