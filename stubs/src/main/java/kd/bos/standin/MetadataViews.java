/*
 * Stand-in of the host platform (not part of the product): finds stored metadata by number or id
 * and computes the plain views (maps and lists) that the metadata caches and the MetadataService
 * give out: an entity's key, name, entities, fields and operations; a form's config and controls;
 * a bill's list config and list layout.
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.ListColumnAp;

/**
 * Lookups of stored metadata and views of it.
 */
public final class MetadataViews {

    private MetadataViews() {
    }

    /** The stored form with this number (else this id), or null. */
    public static FormMetadata form(String numberOrId) {
        String id = MetadataDao.getIdByNumber(numberOrId, MetaCategory.Form);
        return (FormMetadata) MetadataDao.readMeta(id != null ? id : numberOrId, MetaCategory.Form);
    }

    /** The stored entity of this number (else id, else the entity of the form so numbered), or null. */
    public static EntityMetadata entity(String numberOrId) {
        String id = MetadataDao.getIdByNumber(numberOrId, MetaCategory.Entity);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta(id != null ? id : numberOrId,
                MetaCategory.Entity);
        if (entity == null) {
            FormMetadata form = form(numberOrId);
            entity = form == null ? null : entityOf(form);
        }
        return entity;
    }

    /** The stored entity of the form, or null. */
    public static EntityMetadata entityOf(FormMetadata form) {
        return (EntityMetadata) MetadataDao.readMeta(form.getEntityId(), MetaCategory.Entity);
    }

    /** The stored entity, or a KDException with code META_NOT_FOUND. */
    public static EntityMetadata requireEntity(String numberOrId) {
        EntityMetadata entity = entity(numberOrId);
        if (entity == null) {
            throw new KDException(new ErrorCode("META_NOT_FOUND", "实体元数据不存在：" + numberOrId));
        }
        return entity;
    }

    /** The entity's number, name, entities, fields and operations. */
    public static Map<String, Object> entityView(EntityMetadata entity) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", entity.getId());
        view.put("number", storedNumber("T_META_ENTITYDESIGN", entity.getId(), entity.getKey()));
        view.put("name", text(entity.getName()));
        view.put("modelType", entity.getModelType());
        view.put("isv", entity.getIsv());
        view.put("bizappId", entity.getBizappId());
        List<Map<String, Object>> entities = new ArrayList<>();
        List<Map<String, Object>> fields = new ArrayList<>();
        for (EntityItem<?> item : entity.getItems()) {
            Map<String, Object> itemView = new LinkedHashMap<>();
            itemView.put("id", item.getId());
            itemView.put("key", item.getKey());
            itemView.put("name", text(item.getName()));
            itemView.put("type", item.getClass().getSimpleName());
            itemView.put("parentId", item.getParentId());
            if (item instanceof Entity) {
                itemView.put("tableName", ((Entity<?, ?>) item).getTableName());
                entities.add(itemView);
            } else if (item instanceof Field) {
                itemView.put("fieldName", ((Field<?>) item).getFieldName());
                itemView.put("mustInput", ((Field<?>) item).isMustInput());
                fields.add(itemView);
            }
        }
        view.put("entities", entities);
        view.put("fields", fields);
        view.put("operations", operations(entity));
        return view;
    }

    /** The operations of the entity's main entity. */
    public static List<Map<String, Object>> operations(EntityMetadata entity) {
        List<Map<String, Object>> operations = new ArrayList<>();
        MainEntity root = entity.getRootEntity();
        if (root != null) {
            for (Operation op : root.getOperations()) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("id", op.getId());
                view.put("key", op.getKey());
                view.put("name", text(op.getName()));
                view.put("operationType", op.getOperationType());
                view.put("parameter", op.getParameter() == null ? null
                        : SerializationUtils.fromJsonString(SerializationUtils.toJsonString(op.getParameter()),
                                Object.class));
                operations.add(view);
            }
        }
        return operations;
    }

    /** The entity's operation of this key, or a KDException with code OPERATION_NOT_FOUND. */
    public static Map<String, Object> requireOperation(EntityMetadata entity, String operKey) {
        for (Map<String, Object> op : operations(entity)) {
            if (op.get("key") != null && op.get("key").equals(operKey)) {
                return op;
            }
        }
        throw new KDException(new ErrorCode("OPERATION_NOT_FOUND",
                "实体 " + storedNumber("T_META_ENTITYDESIGN", entity.getId(), entity.getKey()) + " 没有操作：" + operKey));
    }

    /** The form's number, name, model type, entity, owner, app and root control. */
    public static Map<String, Object> formConfig(FormMetadata form) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("id", form.getId());
        config.put("number", storedNumber("T_META_FORMDESIGN", form.getId(), form.getKey()));
        config.put("caption", text(form.getName()));
        config.put("modelType", form.getModelType());
        config.put("entityId", form.getEntityId());
        config.put("entityNumber", storedNumber("T_META_ENTITYDESIGN", form.getEntityId(), null));
        config.put("isv", form.getIsv());
        config.put("bizappId", form.getBizappId());
        config.put("inheritPath", form.getInheritPath());
        FormAp root = form.getRootAp();
        config.put("rootType", root == null ? null : root.getClass().getSimpleName());
        config.put("hasListMeta", root instanceof BillFormAp && ((BillFormAp) root).getListMeta() != null);
        config.put("controlCount", form.getItems().size());
        return config;
    }

    /** Every control of the form: id, key, type, parent, name, index and the field or entry it shows. */
    public static List<Map<String, Object>> controls(FormMetadata form) {
        List<Map<String, Object>> controls = new ArrayList<>();
        for (ControlAp<?> control : form.getItems()) {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("id", control.getId());
            view.put("key", control.getKey());
            view.put("type", control.getClass().getSimpleName());
            view.put("parentId", control.getParentId());
            view.put("name", text(control.getName()));
            view.put("index", control.getIndex());
            if (control instanceof FieldAp) {
                view.put("fieldId", ((FieldAp) control).getFieldId());
            } else if (control instanceof EntryAp) {
                view.put("entryId", ((EntryAp) control).getEntryId());
            } else if (control instanceof ListColumnAp) {
                view.put("listFieldId", ((ListColumnAp) control).getListFieldId());
            }
            controls.add(view);
        }
        return controls;
    }

    /** The list layout a bill form carries, or null. */
    public static FormMetadata listMetaOf(FormMetadata form) {
        FormAp root = form.getRootAp();
        return root instanceof BillFormAp ? ((BillFormAp) root).getListMeta() : null;
    }

    /** The config of a bill's list (from its list layout and list control), or null without one. */
    public static Map<String, Object> listFormConfig(FormMetadata form) {
        FormMetadata list = listMetaOf(form);
        if (list == null) {
            return null;
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("billFormId", storedNumber("T_META_FORMDESIGN", form.getId(), form.getKey()));
        config.put("id", list.getId());
        config.put("number", list.getKey());
        config.put("caption", text(list.getName() != null ? list.getName() : form.getName()));
        config.put("modelType", list.getModelType());
        for (ControlAp<?> control : list.getItems()) {
            if (control instanceof BillListAp) {
                BillListAp billList = (BillListAp) control;
                config.put("listControl", billList.getKey());
                config.put("entityId", billList.getEntityId());
                config.put("queryType", billList.getQueryType());
                config.put("pageRow", billList.getPageRow());
                config.put("multi", billList.isMulti());
                break;
            }
        }
        return config;
    }

    /** A bill's list layout: its id, number, name, controls and columns, or null without one. */
    public static Map<String, Object> listMeta(FormMetadata form) {
        FormMetadata list = listMetaOf(form);
        if (list == null) {
            return null;
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("billFormId", storedNumber("T_META_FORMDESIGN", form.getId(), form.getKey()));
        meta.put("id", list.getId());
        meta.put("number", list.getKey());
        meta.put("name", text(list.getName()));
        meta.put("modelType", list.getModelType());
        List<Map<String, Object>> controls = controls(list);
        List<Map<String, Object>> columns = new ArrayList<>();
        for (Map<String, Object> control : controls) {
            if (control.containsKey("listFieldId")) {
                columns.add(control);
            }
        }
        meta.put("controls", controls);
        meta.put("columns", columns);
        return meta;
    }

    /** The number a document is stored under (an entity may take its form's), else the given one. */
    private static String storedNumber(String table, String id, String fallback) {
        if (StringUtils.isBlank(id)) {
            return fallback;
        }
        List<Map<String, Object>> rows = StandIn.rows("select FNUMBER from " + table + " where FID = ?", id);
        return rows.isEmpty() ? fallback : (String) rows.get(0).get("FNUMBER");
    }

    private static String text(LocaleString text) {
        return text == null ? null : text.toString();
    }
}
