/*
 * Exercises FieldOperationHandler against a real bill that MetadataExecutionService builds fresh
 * before each test from a JSON artifact. The bill has a header, an entry grid and a card entry.
 * Each test changes the open entity and form in place through the handler, then saves through
 * MetadataUtil and reads both back, so the assertions see only what was persisted. The app row and
 * the base-data form foh_base are written once, before any test. The helpers turn single-quoted
 * JSON into MetaOp objects or plain maps and find fields and controls by key.
 */
package kd.bos.designer.ai.copilot.engine.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.designer.TestForms;
import kd.bos.designer.ai.copilot.model.MetaOp;
import kd.bos.designer.ai.model.dto.RequirementArtifact;
import kd.bos.designer.ai.service.MetadataExecutionService;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.standin.Console;
import kd.bos.standin.StandIn;

/**
 * The field jobs on a bill built by MetadataExecutionService, as the designer runs them: open the
 * form, apply the AI's operations, save, and read the form again.
 */
class FieldOperationHandlerTest {

    /**
     * One mapper is shared by the handler and every parsing helper, so the operations are read the
     * same way the handler reads its own JSON.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Static because JUnit creates a new test instance per test; pre-incremented in bill(), so the
     * first bill is foh_bill1 and no two tests share a number.
     */
    private static int bills;

    /**
     * A fresh handler comes with each test instance, so no handler state carries over between
     * tests.
     */
    private final FieldOperationHandler handler = new FieldOperationHandler(JSON);
    /**
     * The number of the current bill, also used as its root entity key; form and entity below are
     * its open copies and are replaced on every open().
     */
    private String number;
    private FormMetadata form;
    private EntityMetadata entity;

    @BeforeAll
    static void app() {
        // Registers app foh_app, whose id and number executePlan is given in bill().
        StandIn.update("insert into T_META_BIZAPP (FID, FNUMBER, FISV) values ('foh_app', 'foh_app', 'kdtest')");
        // Saves the base-data form that basedataNumber 'foh_base' resolves to; the field asserts
        // expect its entity id "foh_base_id".
        TestForms.saveBill("foh_base", "kdtest");
    }

    /** A new bill for every test: a header (remark, status), an entry (unit, price) and a card entry. */
    @BeforeEach
    void bill() throws Exception {
        number = "foh_bill" + (++bills);
        // The type argument closes its own quote to slip in extra attributes. Entity e2 becomes
        // …'type':'EntryEntity','parentEntityId':'e1','tableName':'tk_entry'…, an entry under the
        // bill, and e3 also gets cardEntry true.
        String artifact = "{'entities':[" + entity("e1", number, "BillEntity", "remark:TextField,status:ComboField")
                + "," + entity("e2", "entry", "EntryEntity','parentEntityId':'e1", "unit:UnitField,price:DecimalField")
                + "," + entity("e3", "card", "EntryEntity','parentEntityId':'e1','cardEntry':'true", "cardname:TextField")
                + "]}";
        // Single quotes become double quotes before parsing, then the plan is executed for app
        // foh_app; this persists the bill that open() reads.
        Map<String, Object> result = new MetadataExecutionService(null).executePlan(
                JSON.readValue(artifact.replace('\'', '"'), RequirementArtifact.class), "foh_app", "foh_app", null);
        // Stops the test in setup, with the whole result map as the message, if the build did not
        // succeed.
        assertEquals(Boolean.TRUE, result.get("success"), result.toString());
        open();
    }

    /**
     * Fields are given as comma-separated key:Type pairs. For example, "remark:TextField" yields
     * {'fieldKey':'remark','displayName':'remark','dataType':'TextField','columnName':'fk_remark'},
     * and the table is tk_ plus the entity key.
     */
    private static String entity(String id, String key, String type, String fields) {
        return "{'id':'" + id + "','entityKey':'" + key + "','type':'" + type + "','tableName':'tk_" + key + "','fields':["
                + List.of(fields.split(",")).stream().map(f -> f.split(":")).map(f -> "{'fieldKey':'" + f[0]
                + "','displayName':'" + f[0] + "','dataType':'" + f[1] + "','columnName':'fk_" + f[0] + "'}")
                .collect(Collectors.joining(",")) + "]}";
    }

    private void open() {
        // The form is looked up by number first because the entity is found only through the
        // form's entity id.
        form = MetadataUtil.readFormMetadata(MetadataUtil.getFormIdByNumber(number));
        entity = MetadataUtil.readEntityMetadata(form.getEntityId());
    }

    /** The designer's save, then a fresh read. */
    private void saveAndReopen() {
        // Saves form and entity together and requires the success flag before rereading, so later
        // asserts never run on stale copies.
        assertEquals(Boolean.TRUE, MetadataUtil.saveAndLog(number, form, entity).get("success"));
        open();
    }

    /** An operation as the AI sends it (single quotes for readability). */
    private static MetaOp op(String json) throws Exception {
        // Every single quote is replaced, so test payloads cannot contain an apostrophe.
        return JSON.readValue(json.replace('\'', '"'), MetaOp.class);
    }

    private void addField(String json) throws Exception {
        // Changes entity and form in memory only; nothing is stored until saveAndReopen.
        handler.applyAddField(op(json), entity, form);
    }

    private static <T> T json(String json, Class<T> type) throws Exception {
        return JSON.readValue(json.replace('\'', '"'), type);
    }

    private EntityItem<?> item(String key) {
        // Searches all items of the entity, including the entries' fields and the entries
        // themselves, and returns null when the key is absent; the removal asserts depend on that
        // null.
        return entity.getItems().stream().filter(i -> key.equals(i.getKey())).findFirst().orElse(null);
    }

    private ControlAp<?> control(String key) {
        return form.getItemByKey(key);
    }

    private List<String> children(String containerId) {
        // Casts the control to a container, so it is meant only for panels and grids; the keys
        // come back in the container's list order.
        return ((ContainerAp<?>) form.getItem(containerId)).getItems().stream().map(ControlAp::getKey)
                .collect(Collectors.toList());
    }

    private static List<String> values(EntityItem<?> combo) {
        return ((ComboField) combo).getItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    @Test
    void preChecksJudgeTypeKindKeyAndParent() {
        // A QtyField may go into the entry, while an unknown field type is refused even with no
        // parent scope.
        assertTrue(handler.canAddField(entity, form, "entry", "QtyField").isAllowed());
        assertFalse(handler.canAddField(entity, form, null, "NoSuchField").isAllowed());
        // A sub-entry is allowed when it is placed under an existing entry.
        assertTrue(handler.canAddEntry(entity, form, "sub", "SubEntryEntity", "entry").isAllowed());
        // A taken key, a sub-entry without its entry, and an entry under an entry are refused.
        assertFalse(handler.canAddEntry(entity, form, "entry", "EntryEntity", null).isAllowed());
        assertFalse(handler.canAddEntry(entity, form, "sub", "SubEntryEntity", null).isAllowed());
        assertFalse(handler.canAddEntry(entity, form, "entry2", "EntryEntity", "entry").isAllowed());
    }

    @Test
    void addsFieldsOfEachKindToHeaderEntryAndCardEntry() throws Exception {
        // afterField in extra asks for the new header field to sit right after remark, with
        // defValue 'n/a'.
        addField("{'target':{'value':'note'},'value':{'fieldType':'TextField',"
                + "'columnName':'fk_note','defValue':'n/a'},'extra':{'afterField':'remark'}}");
        // Uses dataType instead of fieldType, and gives the second item a label instead of a
        // caption, to show both spellings are accepted.
        addField("{'target':{'value':'level'},'value':{'dataType':'ComboField','columnName':'fk_level',"
                + "'items':[{'value':'1','caption':'Low'},{'value':'2','label':'High'}],'defValue':'2'}}");
        // The column fk_refid and basedataNumber foh_base should give a BasedataField pointing at
        // foh_base_id.
        addField("{'target':{'value':'ref'},'value':{'fieldType':'BasedataField',"
                + "'columnName':'fk_refid','basedataNumber':'foh_base'}}");
        // parentScope places the field in the entry, and unitFieldKey is resolved to the unit
        // field's id.
        addField("{'target':{'value':'qty','parentScope':'entry'},'value':{'fieldType':'QtyField',"
                + "'columnName':'fk_qty','unitFieldKey':'unit'}}");
        // The entry named through extra.parentEntity, with another developer prefix.
        addField("{'target':{'value':'period'},'value':{'fieldType':'DateRangeField',"
                + "'columnName':'fk_period'},'extra':{'parentEntity':'kdec_entry','afterField':'unit'}}");
        addField("{'target':{'value':'cardnote','parentScope':'card'},"
                + "'value':{'fieldType':'TextField','columnName':'fk_cardnote'}}");
        // Adds one header field per named type, keyed by the lowercased type name; each carries
        // basedataNumber, and the non-base-data types have no base entity to set it on.
        for (String type : TestForms.NAMED_FIELD_TYPES) {
            addField("{'target':{'value':'" + type.toLowerCase() + "'},'value':{'fieldType':'" + type
                    + "','columnName':'fk_" + type.toLowerCase() + "','basedataNumber':'foh_base'}}");
        }
        saveAndReopen();

        TextField note = (TextField) item("note");
        // No parent scope was given, so the field belongs to the root entity.
        assertEquals(entity.getRootEntity().getId(), note.getParentId());
        assertEquals("n/a", note.getDefValue());
        List<EntityItem<?>> mainFields = entity.getRootEntity().getItems();
        // afterField also orders the root entity's own item list: note comes directly after
        // remark.
        assertEquals(mainFields.indexOf(item("remark")) + 1, mainFields.indexOf(note));
        FieldAp noteAp = (FieldAp) control("note");
        // A header field gets a plain FieldAp, not the grid-column kind.
        assertFalse(noteAp instanceof EntryFieldAp);
        assertEquals(control("remark").getParentId(), noteAp.getParentId());
        // The control goes into remark's panel at remark's index plus one.
        assertEquals(control("remark").getIndex() + 1, noteAp.getIndex());

        ComboField level = (ComboField) item("level");
        assertEquals(List.of("1", "2"), values(level));
        assertEquals("2", level.getDefValue());
        assertEquals("foh_base_id", ((BasedataField) item("ref")).getBaseEntityId());

        String entryId = item("entry").getId();
        QtyField qty = (QtyField) item("qty");
        assertEquals(entryId, qty.getParentId());
        // The QtyField keeps the unit field's id, not its key.
        assertEquals(item("unit").getId(), qty.getUnitFieldId());
        assertInstanceOf(EntryFieldAp.class, control("qty"));
        // qty lands as a grid column beside unit.
        assertEquals(control("unit").getParentId(), control("qty").getParentId());
        DateRangeField period = (DateRangeField) item("period");
        assertEquals(entryId, period.getParentId());
        // The start-date key is derived from the field key: "period" gives "period_startdate".
        assertEquals("period_startdate", period.getStartDateFieldKey());
        // The grid's columns: after the named field, else last, numbered in order.
        assertEquals(List.of("unit", "period", "price", "qty"), children(control("unit").getParentId()));
        // Trace: the grid was built as unit, price; qty is appended last, and period goes right
        // after unit, giving unit, period, price, qty, with indexes renumbered 0 to 3.
        assertEquals(List.of(0, 1, 2, 3), ((ContainerAp<?>) form.getItem(control("unit").getParentId())).getItems()
                .stream().map(ControlAp::getIndex).collect(Collectors.toList()));

        // Each named type is built as itself; the base-data kinds refer to the named form.
        for (String type : TestForms.NAMED_FIELD_TYPES) {
            EntityItem<?> field = item(type.toLowerCase());
            assertEquals(type, field.getClass().getSimpleName());
            // PictureField must have no base entity; every other named type reports foh_base_id
            // through whichever base-data class it is; the type name serves as the failure
            // message.
            assertEquals(type.equals("PictureField") ? null : "foh_base_id", field instanceof BasedataField
                    ? ((BasedataField) field).getBaseEntityId() : field instanceof MulBasedataField
                    ? ((MulBasedataField) field).getBaseEntityId() : null, type);
        }

        // A card-entry field gets a CardEntryFieldAp placed in the card's row container, not a
        // grid column.
        assertEquals(item("card").getId(), item("cardnote").getParentId());
        assertInstanceOf(CardEntryFieldAp.class, control("cardnote"));
        assertInstanceOf(CardEntryRowAp.class, form.getItem(control("cardnote").getParentId()));
    }

    @Test
    void refusedAddsSayWhyAndChangeNothing() throws Exception {
        int fields = entity.getItems().size();
        int controls = form.getItems().size();
        // Each row holds the value JSON, extra attributes for the target, and a fragment the error
        // must contain. The four cases are a missing column, a missing type, a column already used
        // by remark, and a scope naming no entity, whose message lists the available entry as
        // entry(EntryEntity).
        String[][] refusals = {
                {"{'fieldType':'TextField'}", "", "columnName is required"},
                {"{'columnName':'fk_x'}", "", "fieldType"},
                {"{'fieldType':'TextField','columnName':'fk_remark'}", "", "字段添加校验失败"},
                {"{'fieldType':'TextField','columnName':'fk_x'}", ",'parentScope':'nothing'", "entry(EntryEntity)"}};
        for (String[] refusal : refusals) {
            MetaOp add = op("{'target':{'value':'x'" + refusal[1] + "},'value':" + refusal[0] + "}");
            // Any RuntimeException is accepted; only its message is checked.
            String message = assertThrows(RuntimeException.class, () -> handler.applyAddField(add, entity, form)).getMessage();
            assertTrue(message.contains(refusal[2]), message);
        }
        // Failed adds must leave both the entity and the form unchanged in size.
        assertEquals(fields, entity.getItems().size());
        assertEquals(controls, form.getItems().size());
    }

    @Test
    void setsEntityAndControlPropertiesAndAnEntrySummary() throws Exception {
        // The value arrives as the string "80" and is stored as the int 80.
        handler.applyEntityPropertyChange(item("remark"), "maxLength", "80");
        handler.applyEntityPropertyChange(item("entry"), "tableName", "tk_lines");
        EntityItem<?> status = item("status");
        // Trace for the combo: set a, b; add b, c, where b is already present and is not repeated;
        // remove a. The result is b, c, and c keeps seq 3 from its place before the removal.
        handler.applyEntityPropertyChange(status, "comboItems", json("[{'value':'a'},{'value':'b'}]", List.class));
        handler.applyEntityPropertyChange(status, "comboItems.add", json("[{'value':'b'},{'value':'c','caption':'C'}]", List.class));
        handler.applyEntityPropertyChange(status, "comboItems.remove", "a");
        // visible and lock are copied as given, hidden true becomes invisible, and name sets the
        // caption.
        handler.applyFormFieldUIUpdate(form, "remark", null,
                json("{'visible':'new','lock':'edit','hidden':true,'name':'Memo'}", Map.class));
        // Sets summary type 1 on price's grid column.
        handler.applyFormFieldSummary(form, "price", 1);
        saveAndReopen();

        assertEquals(80, ((TextField) item("remark")).getMaxLength());
        assertEquals("tk_lines", ((EntryEntity) item("entry")).getTableName());
        ComboField combo = (ComboField) item("status");
        assertEquals(List.of("b", "c"), values(combo));
        assertEquals(3, combo.getItems().get(1).getSeq());
        assertEquals("C", combo.getItems().get(1).getCaption().toString());
        ControlAp<?> remarkAp = control("remark");
        assertEquals("new", remarkAp.getVisible());
        assertEquals("edit", remarkAp.getLock());
        assertTrue(remarkAp.isInvisible());
        assertEquals("Memo", remarkAp.getName().toString());
        assertEquals(1, ((EntryFieldAp) control("price")).getSummary());

        // Through the host's console, an entity-only change reaches the form's copy of the field too.
        Console console = new Console();
        // The target is written as number/remark; the change reaches the form's stored metadata,
        // which the GET returns as text.
        console.execute("CALL FieldOperationHandler.applyEntityPropertyChange [\"" + number + "/remark\",\"fieldName\",\"fk_memo\"]");
        assertTrue(console.execute("GET /ai-meta/getFormMetadata?formId=" + number).contains("fk_memo"));
    }

    @Test
    void fillsComboItemsFromItemsBeforeComboOptions() throws Exception {
        // Items already on status are counted so the new ones can be located after them.
        int before = values(item("status")).size();
        // When both lists are given, items wins and the comboOptions entry q is ignored; label Yes
        // wins over caption no.
        handler.fillComboFieldItems((Field<?>) item("status"),
                json("{'items':[{'value':'x'},{'value':'y','label':'Yes','caption':'no'}],'comboOptions':[{'value':'q'}]}", Map.class));
        // With no items key, comboOptions is used instead.
        handler.fillComboFieldItems((Field<?>) item("status"), json("{'comboOptions':[{'value':'z','caption':'Zed'}]}", Map.class));
        // remark is a TextField; the call must not throw even though the field has no combo items.
        handler.fillComboFieldItems((Field<?>) item("remark"), json("{'items':[{'value':'q'}]}", Map.class));
        saveAndReopen();

        List<ComboItem> items = ((ComboField) item("status")).getItems();
        // The new values are appended after the existing ones, in call order.
        assertEquals(List.of("x", "y", "z"), values(item("status")).subList(before, before + 3));
        assertEquals("Yes", items.get(before + 1).getCaption().toString());
        // y, the second item given in its call, carries seq 2.
        assertEquals(2, items.get(before + 1).getSeq());
    }

    @Test
    void removesAFieldWithItsControlAndColumnAndAnEntryWithItsFields() throws Exception {
        // The header panel id is taken before removal, for checking the panel afterwards.
        String headerPanel = control("remark").getParentId();
        FormMetadata list = ((BillFormAp) form.getRootAp()).getListMeta();
        // The bill's list metadata shows a column for remark before removal; the message names
        // MES, which built it.
        assertTrue(list.getItems().stream().anyMatch(c -> c instanceof ListColumnAp
                && "remark".equals(((ListColumnAp) c).getListFieldId())), "MES lists the remark");
        handler.applyRemoveField(op("{'target':{'value':'remark'}}"), entity, form);
        // Removing an entry takes its fields unit and price with it.
        handler.applyRemoveField(op("{'target':{'value':'entry'}}"), entity, form);
        // The open form is kept in step before any save: the main entity and the panel drop it too.
        assertFalse(entity.getRootEntity().getItems().stream().anyMatch(i -> "remark".equals(i.getKey())));
        assertFalse(children(headerPanel).contains("remark"));
        saveAndReopen();

        // Each removed key has neither an entity item nor a field control after the save.
        for (String key : new String[]{"remark", "entry", "unit", "price"}) {
            assertNull(item(key), key);
            assertFalse(form.getItems().stream().anyMatch(c -> c instanceof FieldAp && key.equals(c.getKey())), key);
        }
        // Neither the header panel nor the main entity lists the removed field any more.
        assertEquals(List.of("billno", "billstatus", "status"), children(headerPanel));
        assertFalse(entity.getRootEntity().getItems().stream().anyMatch(i -> "remark".equals(i.getKey())));
        list = ((BillFormAp) form.getRootAp()).getListMeta();
        assertFalse(list.getItems().stream().anyMatch(c -> c instanceof ListColumnAp
                && "remark".equals(((ListColumnAp) c).getListFieldId())));
        // Fields outside what was removed, including the card entry's field, survive.
        assertTrue(item("status") instanceof ComboField && item("cardname") != null);
    }

    @Test
    void movesFieldsBetweenHeaderAndEntry() throws Exception {
        String headerPanel = control("remark").getParentId();
        String grid = control("price").getParentId();
        // Destinations are entity keys: entry for the grid, and the bill number for the root
        // entity.
        handler.applyMoveField(op("{'target':{'value':'remark'},'extra':{'destination':'entry'}}"), entity, form);
        handler.applyMoveField(op("{'target':{'value':'price'},'extra':{'destination':'" + number + "'}}"), entity, form);
        // Without a destination, or to an unknown one, nothing moves.
        handler.applyMoveField(op("{'target':{'value':'status'}}"), entity, form);
        // Unknown destinations are ignored quietly rather than raising an error.
        handler.applyMoveField(op("{'target':{'value':'status'},'extra':{'destination':'nothing'}}"), entity, form);
        saveAndReopen();

        assertEquals(item("entry").getId(), item("remark").getParentId());
        // Moving into the entry swaps the control for the grid-column kind in the grid.
        assertInstanceOf(EntryFieldAp.class, control("remark"));
        assertEquals(grid, control("remark").getParentId());
        assertEquals(entity.getRootEntity().getId(), item("price").getParentId());
        // Moving to the header swaps it back to a plain FieldAp in the header panel.
        assertFalse(control("price") instanceof EntryFieldAp);
        assertEquals(headerPanel, control("price").getParentId());
        assertEquals(headerPanel, control("status").getParentId());
        // The entities' and the panel's own lists follow the move.
        assertTrue(((EntryEntity) item("entry")).getItems().contains(item("remark")));
        assertFalse(entity.getRootEntity().getItems().contains(item("remark")));
        // price is appended to the end of the header panel, after status.
        assertEquals(List.of("billno", "billstatus", "status", "price"), children(headerPanel));
    }
}
