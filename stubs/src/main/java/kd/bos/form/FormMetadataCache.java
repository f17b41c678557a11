/*
 * Stand-in of the host platform (not part of the product): the runtime list metadata of a bill,
 * computed from the stored form (kd.bos.standin.MetadataViews); null when the form is unknown or
 * carries no list layout.
 */
package kd.bos.form;

import kd.bos.metadata.form.FormMetadata;
import kd.bos.standin.MetadataViews;

/**
 * Form metadata lookups.
 */
public class FormMetadataCache {

    /** The list config of the bill form (number or id): a map, or null. */
    public static Object getListFormConfig(String formId) {
        FormMetadata form = MetadataViews.form(formId);
        return form == null ? null : MetadataViews.listFormConfig(form);
    }

    /** The list layout of the bill form (number or id): a map, or null. */
    public static Object getListMeta(String formId) {
        FormMetadata form = MetadataViews.form(formId);
        return form == null ? null : MetadataViews.listMeta(form);
    }
}
