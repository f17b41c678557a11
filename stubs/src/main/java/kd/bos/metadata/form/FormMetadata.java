/* Stand-in of the host platform's metadata model: FormMetadata (not part of the product). */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.rule.FormRule;

/**
 * The design-time layout of a form: one flat list of all its controls (the root form control
 * first), the tree being expressed by each control's parent id.
 */
public class FormMetadata extends AbstractMetadata {

    private static final long serialVersionUID = 1L;

    private final List<ControlAp<?>> items = new ArrayList<>();
    private String entityId;
    private List<FormRule> rules = new ArrayList<>();

    /** All controls of the form; the same live list on every call. */
    public List<ControlAp<?>> getItems() {
        return items;
    }

    /** The form's rules (form rules and business rules); the same live list on every call. */
    public List<FormRule> getRules() {
        if (rules == null) {
            rules = new ArrayList<>();
        }
        return rules;
    }

    /** The id of the form's data model. */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The root control: the first {@link FormAp} of the item list, or null when there is none. */
    public FormAp getRootAp() {
        for (ControlAp<?> item : items) {
            if (item instanceof FormAp) {
                return (FormAp) item;
            }
        }
        return null;
    }

    /** The first control whose id, or else whose key, equals {@code idOrKey}; null when none does. */
    public ControlAp<?> getItem(String idOrKey) {
        if (idOrKey == null) {
            return null;
        }
        for (ControlAp<?> item : items) {
            if (idOrKey.equals(item.getId())) {
                return item;
            }
        }
        return getItemByKey(idOrKey);
    }

    /** The first control whose key equals {@code key}; null when none does. */
    public ControlAp<?> getItemByKey(String key) {
        if (key == null) {
            return null;
        }
        for (ControlAp<?> item : items) {
            if (key.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Brings each container's own child list in step with the flat item list: a control belongs to
     * the container its parent id names. Children still listed there keep their order by index;
     * children no longer in the flat list, or moved to another parent, leave it; children missing
     * from it are appended in flat-list order. Each child's index is then its position in the list.
     * Lookups scan the flat list, so they need nothing more.
     *
     * @param rebuild accepted for the host signature; the rebuild is the same either way
     */
    public void createIndex(boolean rebuild) {
        Map<String, List<ControlAp<?>>> childrenByParent = new HashMap<>();
        for (ControlAp<?> item : items) {
            if (item.getParentId() != null && !item.getParentId().equals(item.getId())) {
                childrenByParent.computeIfAbsent(item.getParentId(), k -> new ArrayList<>()).add(item);
            }
        }
        for (ControlAp<?> item : items) {
            if (!(item instanceof ContainerBase)) {
                continue;
            }
            List<ControlAp<?>> expected = childrenByParent.getOrDefault(item.getId(), Collections.emptyList());
            Set<Object> wanted = identitySet();
            wanted.addAll(expected);
            Set<Object> kept = identitySet();
            List<ControlAp<?>> children = ((ContainerBase) item).getItems();
            children.removeIf(child -> !wanted.contains(child) || !kept.add(child));
            children.sort(Comparator.comparingInt(ControlAp::getIndex));
            for (ControlAp<?> child : expected) {
                if (kept.add(child)) {
                    children.add(child);
                }
            }
            for (int i = 0; i < children.size(); i++) {
                children.get(i).setIndex(i);
            }
        }
    }

    /**
     * Binds the field controls to the given data model: each {@link FieldAp} whose field id names a
     * field of the model gets that same field object.
     */
    public void bindEntityMetadata(EntityMetadata entityMetadata) {
        Map<String, Field<?>> fieldsById = new HashMap<>();
        for (EntityItem<?> item : entityMetadata.getItems()) {
            if (item instanceof Field && item.getId() != null) {
                fieldsById.putIfAbsent(item.getId(), (Field<?>) item);
            }
        }
        for (ControlAp<?> item : items) {
            if (item instanceof FieldAp) {
                FieldAp fieldAp = (FieldAp) item;
                Field<?> field = fieldAp.getFieldId() == null ? null : fieldsById.get(fieldAp.getFieldId());
                if (field != null) {
                    fieldAp.setField(field);
                }
            }
        }
    }

    private static Set<Object> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }
}
