/*
 * Runs MetadataExecutionService.executePlan end to end and then reads back what it saved to the
 * test database. The requirement artifact comes from one of three places: the
 * mes-bill-artifact.json resource, an inline one-root artifact built by oneRoot, or a T_AI_PROJECT
 * row. Results are maps whose "entityResults" list onlyEntity unpacks, and forms counts saved
 * designs by number to prove what was or was not written. The @BeforeAll step inserts the mes_app
 * application row that every executePlan call names. Each test uses its own form numbers
 * (mes_bill, mes_base, mes_notable, mes_proj), so one test's writes do not change another test's
 * counts.
 */
package kd.bos.designer.ai.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.designer.TestForms;
import kd.bos.designer.ai.dao.AiProjectDAO;
import kd.bos.designer.ai.model.dto.RequirementArtifact;
import kd.bos.designer.ai.model.dto.RequirementField;
import kd.bos.designer.ai.model.enums.FieldDataType;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.standin.Console;
import kd.bos.standin.StandIn;

/**
 * Whole forms built from a requirement artifact, as the host calls MetadataExecutionService.
 */
class MetadataExecutionServiceTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own service and DAO.
     */
    private final MetadataExecutionService service = new MetadataExecutionService(new AiProjectDAO());

    @BeforeAll
    static void app() {
        // The app is stored with ISV kdtest, and every executePlan call below passes "mes_app" as
        // both its second and third argument.
        StandIn.update("insert into T_META_BIZAPP (FID, FNUMBER, FISV) values ('mes_app', 'mes_app', 'kdtest')");
    }

    private static String billJson() throws Exception {
        // getResourceAsStream returns null when the resource is missing, so readAllBytes would
        // then throw NullPointerException. The try-with-resources block closes the stream once the
        // whole file has been read as UTF-8.
        try (InputStream in = MetadataExecutionServiceTest.class.getResourceAsStream("/mes-bill-artifact.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An artifact of one bill root, without a tableName when table is null. */
    private static String oneRoot(String key, String table) {
        // With table null, the tableName property is left out altogether rather than sent as null,
        // which is the case artifactsThatCannotBuildAreRefused needs. For example,
        // oneRoot("mes_proj", "tk_mes_proj") gives one BillEntity with id r, table tk_mes_proj and
        // one TextField mes_proj_f on column fk_mes_proj.
        String tableJson = table == null ? "" : ",\"tableName\":\"" + table + "\"";
        return "{\"entities\":[{\"id\":\"r\",\"entityKey\":\"" + key + "\",\"type\":\"BillEntity\"" + tableJson
                + ",\"fields\":[{\"fieldKey\":\"" + key + "_f\",\"dataType\":\"TextField\",\"columnName\":\"fk_"
                + key + "\"}]}]}";
    }

    private static RequirementArtifact artifact(String json) throws Exception {
        // The same Jackson parse serves both the resource file and the inline artifacts.
        return new ObjectMapper().readValue(json, RequirementArtifact.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> onlyEntity(Map<String, Object> result) {
        // The cast is unchecked, and the result map is expected to hold entityResults as a list of
        // maps. When the size check fails, it prints the whole result, so a refusal's reason shows
        // in the report.
        List<Map<String, Object>> entities = (List<Map<String, Object>>) result.get("entityResults");
        assertEquals(1, entities.size(), result.toString());
        return entities.get(0);
    }

    private static int forms(String number) {
        // Counts design rows by FNUMBER. A count of 0 proves nothing of a form was saved, and 1
        // proves that a rerun did not save a duplicate.
        return StandIn.rows("select FID from T_META_FORMDESIGN where FNUMBER = ?", number).size();
    }

    @Test
    @SuppressWarnings("unchecked")
    void billIsBuiltSavedRegisteredServedAndNotBuiltTwice() throws Exception {
        RequirementArtifact artifact = artifact(billJson());
        // The entry also takes a field of each type the host has only as a plain subclass.
        for (String type : TestForms.NAMED_FIELD_TYPES) {
            // Each added field's key and column come from the type name in lower case, such as
            // mes_<type> on fk_mes_<type>. The later check finds the saved item by that key and
            // compares its class name with the type. FieldDataType.valueOf throws if a listed name
            // is not an enum constant.
            RequirementField field = new RequirementField();
            field.setFieldKey("mes_" + type.toLowerCase());
            field.setDataType(FieldDataType.valueOf(type));
            field.setColumnName("fk_mes_" + type.toLowerCase());
            artifact.getEntities().get(1).getFields().add(field);
        }
        // The fourth argument is null here; the refusal test passes the template number
        // bos_basetpl in this place.
        Map<String, Object> result = service.executePlan(artifact, "mes_app", "mes_app", null);
        Map<String, Object> bill = onlyEntity(result);
        // A failed rule is a partial failure: the form is still reported saved, with one warning.
        assertEquals(Boolean.TRUE, result.get("success"), result.toString());
        assertEquals(Boolean.TRUE, bill.get("success"));
        // Exactly one warning is allowed, and its text must start with the fixed rule-failure
        // prefix and name mes_nosuch. Later the saved form is expected to hold exactly one rule.
        List<String> warnings = (List<String>) bill.get("warnings");
        assertEquals(1, warnings.size(), warnings.toString());
        assertTrue(warnings.get(0).startsWith("规则添加部分失败(1/2成功)") && warnings.get(0).contains("mes_nosuch"),
                warnings.get(0));
        String formId = (String) bill.get("formId");

        // The form id leads to the form metadata, and its entity id leads to the entity metadata.
        // Both are read back from storage, not taken from the service's return value.
        FormMetadata form = MetadataUtil.readFormMetadata(formId);
        EntityMetadata entity = MetadataUtil.readEntityMetadata(form.getEntityId());
        // Items are indexed by key, and the merge function keeps the first of any two items that
        // share a key, so toMap does not throw on a duplicate.
        Map<String, EntityItem<?>> items = entity.getItems().stream()
                .collect(Collectors.toMap(EntityItem::getKey, i -> i, (a, b) -> a));
        MainEntity main = entity.getRootEntity();
        assertEquals("tk_mes_bill", main.getTableName());
        // Each pair holds a key and its expected simple class name, and every header field must
        // hang directly under the root entity.
        String[][] headerFields = {{"mes_remark", "TextField"}, {"mes_date", "DateField"},
                {"mes_amount", "DecimalField"}, {"mes_level", "ComboField"}, {"mes_urgent", "CheckBoxField"}};
        for (String[] field : headerFields) {
            assertEquals(field[1], items.get(field[0]).getClass().getSimpleName(), field[0]);
            assertEquals(main.getId(), items.get(field[0]).getParentId(), field[0]);
        }
        for (String type : TestForms.NAMED_FIELD_TYPES) {
            assertEquals(type, items.get("mes_" + type.toLowerCase()).getClass().getSimpleName());
        }
        EntryEntity entry = assertInstanceOf(EntryEntity.class, items.get("mes_entry"));
        assertEquals(main.getId(), entry.getParentId());
        // The sub-entry's key is derived from its entry's (mes_entry_e_e); it is found through its field.
        EntityItem<?> sub = entity.getItems().stream()
                .filter(i -> i.getId().equals(items.get("mes_due").getParentId())).findFirst().orElseThrow();
        // The sub-entry must be a SubEntryEntity whose parent is the entry, giving three levels:
        // root, entry, sub-entry.
        assertInstanceOf(SubEntryEntity.class, sub);
        assertEquals(entry.getId(), sub.getParentId());
        // The card entry mes_card still hangs directly from the root, not from the grid entry.
        assertEquals(main.getId(), items.get("mes_card").getParentId());
        // The property setting is applied to the saved field.
        assertEquals(200, ((TextField) items.get("mes_remark")).getMaxLength());
        // Alongside the artifact's own operations mes_check and mes_calc, an operation named
        // newentry_ plus the entry key must exist.
        List<String> operations = main.getOperations().stream().map(o -> o.getKey()).collect(Collectors.toList());
        assertTrue(operations.containsAll(List.of("mes_check", "mes_calc", "newentry_mes_entry")), operations.toString());
        assertEquals(1, form.getRules().size());

        // The header panel keeps the template's controls first, then the artifact's fields in order, numbered.
        List<ControlAp<?>> header = ((ContainerAp<?>) form.getItem(form.getItemByKey("mes_remark").getParentId())).getItems();
        // The template's billno and billstatus come first, followed by the five header fields in
        // the artifact's order. The loop then requires each control's index to equal its position,
        // counting from zero.
        assertEquals(List.of("billno", "billstatus", "mes_remark", "mes_date", "mes_amount", "mes_level", "mes_urgent"),
                header.stream().map(ControlAp::getKey).collect(Collectors.toList()));
        for (int i = 0; i < header.size(); i++) {
            assertEquals(i, header.get(i).getIndex(), header.get(i).getKey());
        }

        // The card entry is a card control with its field on a card row, not a grid.
        ControlAp<?> card = form.getItemByKey("mes_card");
        assertInstanceOf(CardEntryAp.class, card);
        ControlAp<?> cardField = assertInstanceOf(CardEntryFieldAp.class, form.getItemByKey("mes_note"));
        // Three parent steps lead from the card field to the card: field, then its row, then that
        // row's container, then the card.
        assertEquals(card.getId(), form.getItem(form.getItem(cardField.getParentId()).getParentId()).getParentId());
        // The mes_btncheck button is a plain bar item on tbmain bound to mes_check, while
        // mes_btncalc is an AdvConBarItemAp bound to mes_calc.
        BarItemAp check = assertInstanceOf(BarItemAp.class, form.getItemByKey("mes_btncheck"));
        assertEquals("mes_check", check.getOperationKey());
        assertEquals("tbmain", form.getItem(check.getParentId()).getKey());
        assertEquals("mes_calc",
                assertInstanceOf(AdvConBarItemAp.class, form.getItemByKey("mes_btncalc")).getOperationKey());

        // Registration means exactly one T_META_UNITRELFORM row links the form to mes_app.
        assertEquals(1, StandIn.rows("select FID from T_META_UNITRELFORM where FBIZAPP = 'mes_app' and FFORM = ?",
                formId).size());
        // The saved form is then served by number through the console route, and its control list
        // includes the calc button.
        String controls = new Console().execute("GET /ai-meta/getControl?formId=mes_bill");
        assertTrue(controls.contains("\"status\":true") && controls.contains("mes_btncalc"), controls);

        // A second run finds the form and skips it, writing nothing.
        Map<String, Object> again = onlyEntity(service.executePlan(artifact, "mes_app", "mes_app", null));
        // A skip reports success false with a message that starts with the skip text and the form
        // number, and the design count stays at 1.
        assertEquals(Boolean.FALSE, again.get("success"));
        assertTrue(((String) again.get("message")).startsWith("表单已存在，跳过创建: mes_bill"), again.toString());
        assertEquals(1, forms("mes_bill"));
    }

    @Test
    void artifactsThatCannotBuildAreRefused() throws Exception {
        // A base-data template needs a BaseEntity root: refused before anything is built.
        IllegalArgumentException baseData = assertThrows(IllegalArgumentException.class,
                () -> service.executePlan(artifact(oneRoot("mes_base", "tk_mes_base")), "mes_app", "mes_app",
                        "bos_basetpl"));
        // The message names the template that was refused, and no form numbered mes_base exists
        // afterwards.
        assertTrue(baseData.getMessage().contains("bos_basetpl"), baseData.getMessage());
        assertEquals(0, forms("mes_base"));
        // A root without a tableName fails on its own, and nothing of it is saved.
        Map<String, Object> result = service.executePlan(artifact(oneRoot("mes_notable", null)), "mes_app", "mes_app", null);
        // When the run's only entity fails, the whole run's success is false too.
        assertEquals(Boolean.FALSE, result.get("success"));
        assertTrue(((String) onlyEntity(result).get("message")).contains("缺少 tableName"), result.toString());
        assertEquals(0, forms("mes_notable"));
    }

    @Test
    void projectArtifactIsReadFromItsRow() throws Exception {
        // Row 7001001 holds the artifact JSON as text, and the long overload of executePlan builds
        // from it.
        StandIn.update("insert into T_AI_PROJECT (FID, FARTIFACT_JSON) values (?, ?)", 7001001L,
                oneRoot("mes_proj", "tk_mes_proj"));
        Map<String, Object> result = service.executePlan(7001001L, "mes_app", "mes_app", null);
        assertEquals(Boolean.TRUE, onlyEntity(result).get("success"), result.toString());
        assertEquals(1, forms("mes_proj"));
        // Id 7001002 has no row, and the call throws IllegalStateException instead of returning a
        // failure map.
        assertThrows(IllegalStateException.class, () -> service.executePlan(7001002L, "mes_app", "mes_app", null));
    }
}
