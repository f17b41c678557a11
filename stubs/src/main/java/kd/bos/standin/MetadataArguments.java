/*
 * Stand-in of the host platform (not part of the product): binds the console's metadata
 * parameters. A FormMetadata, EntityMetadata or EntityItem parameter is given as the form number
 * (an EntityItem as "number/key"); it is read from the metadata store and saved back after the
 * call, as the designer does with the form it holds open.
 */
package kd.bos.standin;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * The metadata parameters of one console call.
 */
class MetadataArguments {

    /** One form held open: the form and its entity, read once per call, the form bound to the entity. */
    private static final class Opened {
        FormMetadata form;
        EntityMetadata entity;
    }

    private final Map<String, Opened> opened = new LinkedHashMap<>();

    /** The metadata object for a parameter of a metadata type, or null for any other parameter. */
    Object bind(Class<?> type, JsonNode value) {
        boolean item = EntityItem.class.isAssignableFrom(type);
        if (!(type == FormMetadata.class || type == EntityMetadata.class || item) || value == null
                || !value.isTextual()) {
            return null;
        }
        String text = value.asText();
        int slash = text.indexOf('/');
        String number = item && slash >= 0 ? text.substring(0, slash) : text;
        Opened form = open(number);
        if (type == FormMetadata.class) {
            return form.form;
        }
        if (form.entity == null) {
            throw new IllegalArgumentException("form " + number + " has no stored entity");
        }
        if (!item) {
            return form.entity;
        }
        String key = slash >= 0 ? text.substring(slash + 1) : "";
        for (EntityItem<?> candidate : form.entity.getItems()) {
            if (key.equals(candidate.getKey()) && type.isInstance(candidate)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("form " + number + " has no " + type.getSimpleName() + " " + key);
    }

    /** Saves back every form read for this call, each with its entity. */
    void saveBack() {
        for (Map.Entry<String, Opened> e : opened.entrySet()) {
            Opened form = e.getValue();
            AbstractMetadata[] metas = form.entity == null ? new AbstractMetadata[] {form.form}
                    : new AbstractMetadata[] {form.form, form.entity};
            Map<String, Object> result = new MetadataWriter(form.form.getModelType()).save(metas);
            if (!Boolean.TRUE.equals(result.get("success"))) {
                throw new IllegalStateException("saving form " + e.getKey() + " back failed: " + result.get("message"));
            }
        }
    }

    private Opened open(String number) {
        Opened form = opened.get(number);
        if (form == null) {
            form = new Opened();
            form.form = MetadataViews.form(number);
            if (form.form == null) {
                throw new IllegalArgumentException("no stored form " + number);
            }
            form.entity = MetadataViews.entityOf(form.form);
            if (form.entity != null) {
                form.form.bindEntityMetadata(form.entity);
            }
            opened.put(number, form);
        }
        return form;
    }
}
