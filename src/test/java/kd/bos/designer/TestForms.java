/*
 * Builds and saves a small bill form in code for tests, maps name/value pairs into parameter
 * objects through Jackson, and edits rows of the T_STANDIN_SETTING table. saveBill builds an
 * entity with a main entity, a text field billno and a save operation, then a layout with a
 * BillFormAp root, a field control bound to that field and a list layout with one column, and
 * saves both in one MetadataUtil.saveAndLog call; a failed save throws. setting replaces one key's
 * row and resetSettings deletes every row.
 */
package kd.bos.designer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.standin.StandIn;

/**
 * Test helpers: a small bill form built in code, and the stand-in settings.
 */
public final class TestForms {

    /** The field types the plug-in names that the host has only as plain subclasses of their kind. */
    public static final List<String> NAMED_FIELD_TYPES = List.of("PictureField", "UserField", "MobBasedataField",
            "AssistantField", "AddressField", "CityField", "MaterielField", "CustomerField", "SupplierField",
            "CurrencyField", "HRAdminOrgField", "HRMulAdminOrgField", "HRPositionField", "HRMulPositionField",
            "GroupField", "ParentBasedataField", "CostCenterField", "ProdcutLineField", "ProfitCenterField",
            "AccountField", "RequireTypeField");

    /**
     * Private because the class holds only static helpers.
     */
    private TestForms() {
    }

    /** Builds a bill form (id = number + "_id") with one text field and one operation, and saves it. */
    public static FormMetadata saveBill(String number, String isv) {
        return saveBill(number, isv, null);
    }

    /** As {@link #saveBill(String, String)}, the form and its entity belonging to the app bizappId. */
    public static FormMetadata saveBill(String number, String isv, String bizappId) {
        // Form, layout root, entity and main entity all share this id, so loadMetaContext finds
        // the entity through the form's entity id; number "tk1" gives id "tk1_id", field id
        // "tk1_f1" and operation id "tk1_op".
        String id = number + "_id";
        EntityMetadata entity = new EntityMetadata();
        entity.setId(id);
        entity.setKey(number);
        MainEntity main = new MainEntity();
        main.setId(id);
        main.setKey(number);
        main.setName(new LocaleString("Bill " + number));
        main.setTableName("tk_" + number);
        TextField billNo = new TextField();
        billNo.setId(number + "_f1");
        billNo.setKey("billno");
        billNo.setName(new LocaleString("Number"));
        // The parent is the main entity's id, which places billno on the bill header.
        billNo.setParentId(id);
        billNo.setFieldName("fbillno");
        Operation save = new Operation();
        save.setId(number + "_op");
        save.setKey("save");
        save.setName(new LocaleString("Save"));
        save.setOperationType("save");
        main.getOperations().add(save);
        entity.getItems().add(main);
        entity.getItems().add(billNo);
        entity.createIndex(true);
        entity.setBizappId(bizappId);

        FormMetadata form = new FormMetadata();
        form.setId(id);
        form.setKey(number);
        form.setName(new LocaleString("Bill " + number));
        form.setModelType("BillFormModel");
        form.setIsv(isv);
        form.setEntityId(id);
        form.setBizappId(bizappId);
        BillFormAp root = new BillFormAp();
        root.setId(id);
        root.setKey(number);
        FieldAp fieldAp = new FieldAp();
        // The control reuses the field's id and key and names it by fieldId, so findElements
        // returns both the field and the control for "billno".
        fieldAp.setId(billNo.getId());
        fieldAp.setKey("billno");
        fieldAp.setFieldId(billNo.getId());
        fieldAp.setParentId(id);
        fieldAp.setName(billNo.getName());
        form.getItems().add(root);
        form.getItems().add(fieldAp);
        FormMetadata list = new FormMetadata();
        list.setId(id + "_list");
        list.setKey(number + "_list");
        BillListAp billList = new BillListAp();
        billList.setId(id + "_bl");
        billList.setKey("_BillList_");
        ListColumnAp column = new ListColumnAp();
        column.setId(id + "_col");
        column.setKey("listcol_billno");
        // The list column names its field by key, not by id.
        column.setListFieldId("billno");
        column.setParentId(billList.getId());
        list.getItems().add(billList);
        list.getItems().add(column);
        // On the BillFormAp root this list layout is what MetaPropertyService.listMeta returns, so
        // findElements also searches its controls, such as listcol_billno.
        root.setListMeta(list);
        form.createIndex(true);
        // Binding before the save gives the field control the entity's own field object, as
        // loadMetaContext does after reading.
        form.bindEntityMetadata(entity);
        Map<String, Object> result = MetadataUtil.saveAndLog(number, form, entity);
        // saveAndLog reports failure in its result map instead of throwing, so this check turns it
        // into an exception that stops the test at once.
        if (!Boolean.TRUE.equals(result.get("success"))) {
            throw new IllegalStateException("save failed: " + result);
        }
        return form;
    }

    /** A parameter object from name/value pairs, mapped by Jackson as the console maps its JSON. */
    public static <T> T param(Class<T> type, Object... namesAndValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Pairs are read two at a time: param(X.class, "formNumber", "tk1", "elementKey",
        // "billno") gives two entries; an odd count fails on the last name, and a non-String name
        // throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // A default ObjectMapper matches property names exactly, and an unknown name fails the
        // conversion with IllegalArgumentException.
        return new ObjectMapper().convertValue(values, type);
    }

    /** Sets a stand-in setting; null removes it. */
    public static void setting(String key, String value) {
        // Deleting first makes the call replace any value already stored, so this method never
        // leaves two rows for one key.
        StandIn.update("delete from T_STANDIN_SETTING where FKEY = ?", key);
        if (value != null) {
            StandIn.update("insert into T_STANDIN_SETTING (FKEY, FVALUE) values (?, ?)", key, value);
        }
    }

    /** Removes every stand-in setting, back to the defaults. */
    public static void resetSettings() {
        StandIn.update("delete from T_STANDIN_SETTING");
    }
}
