/*
 * Drives ComplexPropertyRouter.route on a bill saved once with three extra fields, then reads the
 * stored metadata back to see what each branch changed. Setup adds a combo field, a base data
 * field and a flexible field to both entity and form, rebuilds the indexes and saves. The route
 * helpers fill a ComplexPropertySetParam, the short one defaulting the form number to the bill,
 * and storedField finds a field in freshly read entity metadata. Tests share the saved bill, so
 * each works on its own field or property; the last one fixes the exact refusal messages and which
 * check wins when several apply.
 */
package kd.bos.designer.property.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.designer.TestForms;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

/**
 * ComplexPropertyRouter.route on a saved bill with a combo, a base data and a flexible field: each
 * kind of branch changes the stored form, and bad requests come back as failed messages.
 */
class ComplexPropertyRouterTest {

    private static final String BILL = "cpr_bill";
    /**
     * Form id the tests read back: the bill number with _id appended, here cpr_bill_id.
     */
    private static final String ID = BILL + "_id";

    @BeforeAll
    static void form() {
        TestForms.saveBill(BILL, "kdtest");
        FormMetadata form = MetadataUtil.readFormMetadata(ID);
        EntityMetadata entity = MetadataUtil.readEntityMetadata(ID);
        addField(form, entity, new ComboField(), "level");
        addField(form, entity, new BasedataField(), "customer");
        addField(form, entity, new FlexField(), "aux");
        // Indexes are rebuilt once all three fields are added; the save's success flag is asserted
        // so a failed setup stops here rather than in each test.
        entity.createIndex(true);
        form.createIndex(true);
        form.bindEntityMetadata(entity);
        assertEquals(Boolean.TRUE, MetadataUtil.saveAndLog(BILL, form, entity).get("success"));
    }

    /**
     * Adds the field to the entity and a matching FieldAp to the form, both parented to the root
     * id. The control takes the field's id and points back to it through fieldId, so key level
     * gives cpr_bill_level for both.
     */
    private static void addField(FormMetadata form, EntityMetadata entity, Field<?> field, String key) {
        field.setId(BILL + "_" + key);
        field.setKey(key);
        field.setParentId(ID);
        entity.getItems().add(field);
        FieldAp ap = new FieldAp();
        ap.setId(field.getId());
        ap.setKey(key);
        ap.setFieldId(field.getId());
        ap.setParentId(ID);
        form.getItems().add(ap);
    }

    /**
     * Only the four values given are set on the param; complexType and elementKey may be null or
     * blank so refusals can be tested.
     */
    private static PropertyResult route(String formNumber, String complexType, String elementKey, Object data) {
        ComplexPropertySetParam param = new ComplexPropertySetParam();
        param.setFormNumber(formNumber);
        param.setComplexType(complexType);
        param.setElementKey(elementKey);
        param.setData(data);
        return ComplexPropertyRouter.route(param);
    }

    private static PropertyResult route(String complexType, String elementKey, Object data) {
        return route(BILL, complexType, elementKey, data);
    }

    /**
     * Rereads the entity metadata on every call, so it shows the last save; returns the first item
     * with the key, cast to Field, and fails the test when none matches.
     */
    private static Field<?> storedField(String key) {
        for (EntityItem<?> item : MetadataUtil.readEntityMetadata(ID).getItems()) {
            if (key.equals(item.getKey())) {
                return (Field<?>) item;
            }
        }
        throw new AssertionError("no field " + key);
    }

    @Test
    void formLevelTypeSetsTheFormPropertyWithoutAnElementKey() {
        // A form-level type needs no element key: the map lands unchanged on the root entity's
        // permission control.
        Map<String, Object> control = Map.of("orgField", "org", "enabled", true);
        PropertyResult result = route("permissionControl", null, control);
        assertTrue(result.isSuccess(), result.getMessage());
        assertEquals(control, MetadataUtil.readEntityMetadata(ID).getRootEntity().getPermissionControl());
    }

    @Test
    void elementLevelTypeSetsThePropertyOfTheElementNamed() {
        Map<String, Object> features = Map.of("copy", false, "import", true);
        PropertyResult result = route("features", "billno", features);
        assertTrue(result.isSuccess(), result.getMessage());
        assertEquals(features, storedField("billno").getFeatures());
        // A router-named property reaches the control; raw types hand their data on unconverted.
        assertTrue(route("textBtnIcon", "billno", "kdfont-search").isSuccess());
        assertTrue(route("batchSetFilter", "billno", List.of("a", "b")).isSuccess());
        // Icon and filter are stored on the billno control of the form, not on the entity field.
        FieldAp ap = (FieldAp) MetadataUtil.readFormMetadata(ID).getItemByKey("billno");
        assertEquals("kdfont-search", ap.getTextBtnIcon());
        assertEquals(List.of("a", "b"), ap.getBatchSetFilter());
    }

    @Test
    void comboItemsReplaceTheOptions() {
        // The first call sets two options so the second can show they are replaced, not appended;
        // options may be maps or bare values.
        assertTrue(route("comboItems", "level", List.of(Map.of("value", "1", "label", "Low"), "2")).isSuccess());
        PropertyResult result = route("comboItems", "level", List.of(Map.of("value", "A", "caption", "High"), "B"));
        assertTrue(result.isSuccess(), result.getMessage());
        List<ComboItem> items = ((ComboField) storedField("level")).getItems();
        assertEquals(2, items.size());
        assertEquals("A", items.get(0).getValue());
        assertEquals("High", items.get(0).getCaption().toString());
        assertEquals("B", items.get(1).getValue());
        // Bare value B becomes the option's value, and its sequence is its 1-based position, 2.
        assertEquals(2, items.get(1).getSeq());
    }

    @Test
    void baseDataDisplayPropIsSetFromText() {
        PropertyResult result = route("displayProp", "customer", "name");
        assertTrue(result.isSuccess(), result.getMessage());
        assertEquals("name", ((BasedataField) storedField("customer")).getDisplayProp());
    }

    @Test
    void flexTypeTakesAMapWithItsReferenceOrJustTheType() {
        // refBaseFieldKey names a field by key, but the stored reference is that field's id,
        // cpr_bill_customer.
        PropertyResult result = route("flexType", "aux", Map.of("flexTypeId", 5, "refBaseFieldKey", "customer"));
        assertTrue(result.isSuccess(), result.getMessage());
        FlexField aux = (FlexField) storedField("aux");
        assertEquals(5, aux.getFlexType());
        assertEquals(BILL + "_customer", aux.getRefBaseFieldId());
        // Plain data sets the type only and leaves the reference as it was.
        assertTrue(route("flexType", "aux", 7).isSuccess());
        aux = (FlexField) storedField("aux");
        assertEquals(7, aux.getFlexType());
        assertEquals(BILL + "_customer", aux.getRefBaseFieldId());
    }

    @Test
    void badRequestsComeBackAsFailedMessages() {
        // A null param is refused before anything else is read.
        assertRefused("参数不能为空。", ComplexPropertyRouter.route(null));
        // A blank form number counts as missing.
        assertRefused("formNumber 不能为空。", route(" ", "features", "billno", Map.of()));
        assertRefused("complexType 不能为空。", route(null, "billno", Map.of()));
        // Names match exactly, letter case included.
        assertRefused("不支持的复杂属性类型: PermissionControl。", route("PermissionControl", null, Map.of()));
        // The element key is checked before the data, so a wrong shape is not reported instead.
        assertRefused("该复杂属性类型需要指定 elementKey。", route("comboItems", " ", "not a list"));
        // Each type fixes the data's shape: a map for permissionControl, a list for comboItems.
        assertRefused("复杂属性数据类型错误: data 必须是 Map 类型。", route("permissionControl", null, List.of()));
        assertRefused("复杂属性数据类型错误: data 必须是 List 类型。", route("comboItems", "level", Map.of()));
        // A service's data error lands in the same template.
        PropertyResult flex = route("flexType", "aux", "x");
        assertFalse(flex.isSuccess());
        assertTrue(flex.getMessage().startsWith("复杂属性数据类型错误: flexTypeId"), flex.getMessage());
    }

    /**
     * Checks failure and the exact message; the expected message also serves as the failure text
     * when the call wrongly succeeds.
     */
    private static void assertRefused(String message, PropertyResult result) {
        assertFalse(result.isSuccess(), message);
        assertEquals(message, result.getMessage());
    }
}
