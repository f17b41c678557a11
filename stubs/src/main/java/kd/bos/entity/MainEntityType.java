/*
 * Stand-in of the host platform (not part of the product): a data entity type and the table behind it.
 *
 * Mapping convention (the stand-in's own, kept plain):
 * - entity -> table by the fixed map TABLES below (bos_devportal_bizapp is T_META_BIZAPP, the table
 *   the project's raw SQL reads; bos_formmeta is T_META_FORMDESIGN);
 * - the entity's properties are the table's columns, read from H2's INFORMATION_SCHEMA in column
 *   order: column FX is property x (lower case, leading F dropped), so FID is id;
 * - the properties named in REFERENCES are references: the column holds the referenced id, and
 *   DynamicObject.get gives the referenced object (loaded on first read).
 * Values keep the JDBC types (VARCHAR String, INT Integer, BIGINT Long, BOOLEAN Boolean, TIMESTAMP
 * java.sql.Timestamp; CLOB is read as String). All values go to the database as SQL parameters.
 */
package kd.bos.entity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.standin.StandIn;

/**
 * An entity type: its name, its table and its properties (the table's columns).
 */
public class MainEntityType {

    /** Entity name -> table name. */
    private static final Map<String, String> TABLES = Map.ofEntries(
            Map.entry("bos_devportal_bizapp", "T_META_BIZAPP"),
            Map.entry("bos_devportal_bizcloud", "T_META_BIZCLOUD"),
            Map.entry("bos_devportal_industry", "T_META_INDUSTRY"),
            Map.entry("bos_devportal_unitrelform", "T_META_UNITRELFORM"),
            Map.entry("bos_devportal_shortcut", "T_META_SHORTCUT"),
            Map.entry("bos_devportal_recyclebin", "T_META_RECYCLEBIN"),
            Map.entry("ide_pluginscript", "T_IDE_PLUGINSCRIPT"),
            Map.entry("ide_unit_test_detail", "T_IDE_UNITTESTDETAIL"),
            Map.entry("perm_permitem", "T_PERM_PERMITEM"),
            Map.entry("bos_formmeta", "T_META_FORMDESIGN"));

    /** Reference property -> referenced entity, in every entity whose table has the column. */
    private static final Map<String, String> REFERENCES = Map.of(
            "bizcloud", "bos_devportal_bizcloud",
            "industry", "bos_devportal_industry");

    private final String name;
    private final String table;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, Property> byName = new LinkedHashMap<>();

    public MainEntityType(String entityName) {
        this.name = entityName;
        this.table = TABLES.get(entityName);
        if (table == null) {
            throw new IllegalArgumentException("stand-in: no table is mapped for entity " + entityName);
        }
        for (Map<String, Object> column : StandIn.rows("select COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS"
                + " where TABLE_SCHEMA = 'PUBLIC' and TABLE_NAME = ? order by ORDINAL_POSITION", table)) {
            String col = column.get("COLUMN_NAME").toString();
            String prop = (col.startsWith("F") ? col.substring(1) : col).toLowerCase(Locale.ROOT);
            Property property = new Property(prop, col, REFERENCES.get(prop));
            properties.add(property);
            byName.put(prop, property);
        }
        if (byName.isEmpty()) {
            throw new IllegalStateException("stand-in: table " + table + " of entity " + entityName + " does not exist");
        }
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The declared property of that name (any letter case), or null. */
    public Property getProperty(String prop) {
        return prop == null ? null : byName.get(prop.trim().toLowerCase(Locale.ROOT));
    }

    /** Full objects matching every filter (null or empty: all rows), in table order. */
    public List<DynamicObject> load(QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select * from ").append(table);
        if (filters != null) {
            String glue = " where ";
            for (QFilter filter : filters) {
                if (filter != null) {
                    sql.append(glue).append(filter.toSql(this, params));
                    glue = " and ";
                }
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : StandIn.rows(sql.toString(), params.toArray())) {
            DynamicObject obj = new DynamicObject(this);
            for (Property p : byName.values()) {
                obj.set(p.name, row.get(p.column));
            }
            result.add(obj);
        }
        return result;
    }

    /** The object with that primary key, or null. */
    public DynamicObject loadById(Object pk) {
        if (pk == null || pk.toString().isBlank()) {
            return null;
        }
        List<DynamicObject> found = load(new QFilter[] {new QFilter("id", "=", pk)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Inserts or updates the object by its id (generated when blank); writes the properties it holds. */
    public void save(DynamicObject obj) {
        String id = obj.getString("id");
        if (id == null || id.isBlank()) {
            id = DBServiceHelper.genStringId();
            obj.set("id", id);
        }
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            if (!"id".equals(e.getKey())) {
                columns.add(getProperty(e.getKey()).column);
                params.add(toColumnValue(e.getValue()));
            }
        }
        if (StandIn.rows("select FID from " + table + " where FID = ?", id).isEmpty()) {
            params.add(0, id);
            columns.add(0, "FID");
            StandIn.update("insert into " + table + " (" + String.join(", ", columns) + ") values (?"
                    + ", ?".repeat(columns.size() - 1) + ")", params.toArray());
        } else if (!columns.isEmpty()) {
            params.add(id);
            StandIn.update("update " + table + " set " + String.join(" = ?, ", columns) + " = ? where FID = ?",
                    params.toArray());
        }
    }

    /** Deletes the rows with these primary keys. */
    public int delete(Object[] pks) {
        if (pks == null || pks.length == 0) {
            return 0;
        }
        Object[] params = new Object[pks.length];
        for (int i = 0; i < pks.length; i++) {
            params[i] = toColumnValue(pks[i]);
        }
        return StandIn.update("delete from " + table + " where FID in (?"
                + ", ?".repeat(pks.length - 1) + ")", params);
    }

    /** A Java value as a column value: a DynamicObject is its id; other unknown types become text. */
    public static Object toColumnValue(Object value) {
        if (value instanceof DynamicObject obj) {
            return obj.getString("id");
        }
        if (value instanceof java.util.Date date && !(value instanceof java.sql.Date || value instanceof Timestamp)) {
            return new Timestamp(date.getTime());
        }
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof java.util.Date || value instanceof java.time.temporal.Temporal) {
            return value;
        }
        return value.toString();
    }

    @Override
    public String toString() {
        return name + " (" + table + ")";
    }

    /** One property: its name, its column and, for a reference, the referenced entity. */
    public static final class Property implements IDataEntityProperty {
        private final String name;
        private final String column;
        private final String reference;

        Property(String name, String column, String reference) {
            this.name = name;
            this.column = column;
            this.reference = reference;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object getValue(Object dataEntity) {
            return ((DynamicObject) dataEntity).get(name);
        }

        public String getColumn() {
            return column;
        }

        /** The referenced entity, or null for a plain property. */
        public String getReference() {
            return reference;
        }
    }
}
