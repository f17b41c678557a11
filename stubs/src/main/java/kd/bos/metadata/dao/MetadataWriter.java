/*
 * Stand-in of the host platform (not part of the product): writes FormMetadata and EntityMetadata
 * into the design tables (schema-meta.sql): id, number, name, ISV, app id, model type, entity id,
 * inherit path and the Java-serialized object (FDATA), plus the names per locale (_L tables).
 * Result map: never null; "success" is Boolean.TRUE or Boolean.FALSE, a failure carries "message"
 * and "errors". A document that cannot be serialized throws (the cause chain holds the
 * NotSerializableException) and nothing is written.
 */
package kd.bos.metadata.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.standin.StandIn;

/**
 * Saves and deletes design metadata.
 */
public class MetadataWriter {

    private final String modelType;

    /** A writer for documents of this model type (used when a form names none itself). */
    public MetadataWriter(String modelType) {
        this.modelType = modelType;
    }

    /** Saves the documents together (a form and its entity, or a form alone). */
    public Map<String, Object> save(AbstractMetadata[] metas) {
        return save(Boolean.FALSE, metas);
    }

    /**
     * Saves the documents together, all or none. A blank id gets a new one (a new entity takes the
     * form's entity id, a form without entity id takes its entity's id); an entity without number
     * takes the number of the form saved with it.
     *
     * @param flag accepted for the host signature; the save is the same either way
     */
    public Map<String, Object> save(Boolean flag, AbstractMetadata[] metas) {
        if (metas == null || metas.length == 0) {
            return failure("没有要保存的元数据。");
        }
        for (AbstractMetadata meta : metas) {
            if (!(meta instanceof FormMetadata) && !(meta instanceof EntityMetadata)) {
                return failure("不支持的元数据类型：" + (meta == null ? "null" : meta.getClass().getName()));
            }
        }
        FormMetadata form = (FormMetadata) first(metas, FormMetadata.class);
        EntityMetadata entity = (EntityMetadata) first(metas, EntityMetadata.class);
        List<String> errors = new ArrayList<>();
        for (AbstractMetadata meta : metas) {
            if (StringUtils.isBlank(number(meta, form))) {
                errors.add(String.format("元数据编码不能为空（%s）。", meta.getClass().getSimpleName()));
            }
        }
        if (!errors.isEmpty()) {
            return failure(errors);
        }
        if (entity != null && StringUtils.isBlank(entity.getId())) {
            entity.setId(form != null && StringUtils.isNotBlank(form.getEntityId())
                    ? form.getEntityId() : DBServiceHelper.genStringId());
        }
        if (form != null && StringUtils.isBlank(form.getId())) {
            form.setId(DBServiceHelper.genStringId());
        }
        if (form != null && entity != null && StringUtils.isBlank(form.getEntityId())) {
            form.setEntityId(entity.getId());
        }
        for (AbstractMetadata meta : metas) {
            String table = MetadataDao.table(category(meta));
            String number = number(meta, form);
            if (!StandIn.rows("select FID from " + table + " where FNUMBER = ? and FID <> ?", number, meta.getId())
                    .isEmpty()) {
                errors.add(String.format("编码“%s”已被其他元数据使用。", number));
            }
        }
        if (!errors.isEmpty()) {
            return failure(errors);
        }
        List<byte[]> data = new ArrayList<>();
        for (AbstractMetadata meta : metas) {
            data.add(StandIn.serialize(meta, "metadata " + meta.getKey()));
        }
        synchronized (StandIn.class) {
            inTransaction(() -> {
                for (int i = 0; i < metas.length; i++) {
                    write(metas[i], number(metas[i], form), data.get(i));
                }
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        return result;
    }

    /** Deletes the stored form and, when no other form uses it, its entity. */
    public Map<String, Object> delFormMetadata(String formId) {
        List<Map<String, Object>> rows = StandIn.rows("select FENTITYID from T_META_FORMDESIGN where FID = ?", formId);
        if (rows.isEmpty()) {
            return failure(String.format("表单“%s”不存在。", formId));
        }
        Object entityId = rows.get(0).get("FENTITYID");
        synchronized (StandIn.class) {
            inTransaction(() -> {
                StandIn.update("delete from T_META_FORMDESIGN where FID = ?", formId);
                StandIn.update("delete from T_META_FORMDESIGN_L where FID = ?", formId);
                if (entityId != null && StandIn.rows("select FID from T_META_FORMDESIGN where FENTITYID = ?",
                        entityId).isEmpty()) {
                    StandIn.update("delete from T_META_ENTITYDESIGN where FID = ?", entityId);
                    StandIn.update("delete from T_META_ENTITYDESIGN_L where FID = ?", entityId);
                }
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        return result;
    }

    private void write(AbstractMetadata meta, String number, byte[] data) {
        boolean isForm = meta instanceof FormMetadata;
        String table = MetadataDao.table(category(meta));
        String model = StringUtils.isNotBlank(meta.getModelType()) || !isForm ? meta.getModelType() : modelType;
        String name = meta.getName() == null ? null : meta.getName().toString();
        String inheritPath = meta.getInheritPath();
        String parentId = null;
        if (StringUtils.isNotBlank(inheritPath)) {
            String[] ids = inheritPath.split(",");
            parentId = ids[ids.length - 1].trim();
        }
        StandIn.update("delete from " + table + " where FID = ?", meta.getId());
        StandIn.update("delete from " + table + "_L where FID = ?", meta.getId());
        if (isForm) {
            StandIn.update("insert into T_META_FORMDESIGN (FID, FNUMBER, FNAME, FISV, FBIZAPPID, FMODELTYPE,"
                    + " FENTITYID, FINHERITPATH, FPARENTID, FMODIFYDATE, FDATA)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?)", meta.getId(), number, name,
                    meta.getIsv(), meta.getBizappId(), model, ((FormMetadata) meta).getEntityId(), inheritPath,
                    parentId, data);
        } else {
            StandIn.update("insert into T_META_ENTITYDESIGN (FID, FNUMBER, FNAME, FISV, FBIZAPPID, FMODELTYPE,"
                    + " FINHERITPATH, FPARENTID, FMODIFYDATE, FDATA)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?)", meta.getId(), number, name,
                    meta.getIsv(), meta.getBizappId(), model, inheritPath, parentId, data);
        }
        LocaleString names = meta.getName();
        if (names != null) {
            for (Map.Entry<String, String> e : names.entrySet()) {
                StandIn.update("insert into " + table + "_L (FID, FLOCALEID, FNUMBER, FNAME) values (?, ?, ?, ?)",
                        meta.getId(), e.getKey(), number, e.getValue());
            }
        }
    }

    private static AbstractMetadata first(AbstractMetadata[] metas, Class<?> type) {
        for (AbstractMetadata meta : metas) {
            if (type.isInstance(meta)) {
                return meta;
            }
        }
        return null;
    }

    /** The number a document is stored under: its key, or for an entity without one the form's. */
    private static String number(AbstractMetadata meta, FormMetadata form) {
        if (StringUtils.isBlank(meta.getKey()) && meta instanceof EntityMetadata && form != null) {
            return form.getKey();
        }
        return meta.getKey();
    }

    private static MetaCategory category(AbstractMetadata meta) {
        return meta instanceof EntityMetadata ? MetaCategory.Entity : MetaCategory.Form;
    }

    /** Runs the writes on the stand-in connection as one transaction. */
    private static void inTransaction(Runnable writes) {
        Connection connection = StandIn.connection();
        try {
            connection.setAutoCommit(false);
            try {
                writes.run();
                connection.commit();
            } catch (RuntimeException e) {
                connection.rollback();
                throw e;
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static Map<String, Object> failure(String message) {
        List<String> errors = new ArrayList<>();
        errors.add(message);
        return failure(errors);
    }

    private static Map<String, Object> failure(List<String> errors) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.FALSE);
        result.put("message", String.join("\n", errors));
        result.put("errors", errors);
        return result;
    }
}
