/*
 * Stand-in of the host platform (not part of the product): reads the design metadata that
 * MetadataWriter stored in T_META_FORMDESIGN / T_META_ENTITYDESIGN (Java-serialized in FDATA).
 * Every read gives a fresh copy; there is no separate runtime build, so the runtime read is the
 * design read. The flat item lists with their parent ids are the stored truth: each read builds
 * the containers' and entities' own child lists from them (createIndex), as the host does when it
 * loads a design.
 */
package kd.bos.metadata.dao;


import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.standin.StandIn;

/**
 * Reads stored design metadata.
 */
public class MetadataDao {

    /** The design table of a category. */
    static String table(MetaCategory category) {
        return category == MetaCategory.Entity ? "T_META_ENTITYDESIGN" : "T_META_FORMDESIGN";
    }

    /** The id of the document with this number, or null when there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        if (StringUtils.isBlank(number)) {
            return null;
        }
        return DB.query(DBRoute.meta, "select FID from " + table(category) + " where FNUMBER = ?",
                new Object[] {number}, rs -> rs.next() ? rs.getString(1) : null);
    }

    /** A fresh copy of the stored document with this id, or null when there is none. */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        byte[] data = DB.query(DBRoute.meta, "select FDATA from " + table(category) + " where FID = ?",
                new Object[] {id}, rs -> rs.next() ? rs.getBytes(1) : null);
        if (data == null) {
            return null;
        }
        AbstractMetadata meta = (AbstractMetadata) StandIn.deserialize(data, "stored metadata " + id);
        if (meta instanceof FormMetadata) {
            FormMetadata form = (FormMetadata) meta;
            form.createIndex(true);
            if (form.getRootAp() instanceof BillFormAp && ((BillFormAp) form.getRootAp()).getListMeta() != null) {
                ((BillFormAp) form.getRootAp()).getListMeta().createIndex(true);
            }
        } else if (meta instanceof EntityMetadata) {
            ((EntityMetadata) meta).createIndex(true);
        }
        return meta;
    }

    /** The runtime metadata: the stand-in builds none, so this is the stored document. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        return readMeta(id, category);
    }

    /** Clears the cached metadata of an app; the stand-in caches nothing, so nothing is left to clear. */
    public static void cleanAppCache(String bizAppId, String appMasterId) {
        // every read goes to the database
    }
}
