/*
 * Exercises ReportPropertyService's data source, column, filter, sort and plugin jobs on a report
 * form built and saved once in setup, and also the router's hand-off to the plugin job. Setup
 * first saves a plain bill, used to show a non-report form is refused, then a report form whose
 * root holds a report filter with a common filter panel and a report list seeded with one freeze
 * entry. Helpers reread the metadata on each call, so assertions see only what was saved;
 * childrenOf maps a parent's controls by key. Tests share the saved report, so each changes its
 * own part of it.
 */
package kd.bos.designer.property.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.TestForms;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.filter.CommonDateFilterColumnAp;
import kd.bos.metadata.filter.CommonFilterColumnAp;
import kd.bos.metadata.filter.FilterContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.report.ReportFilterAp;
import kd.bos.metadata.report.ReportFormAp;
import kd.bos.metadata.report.ReportListAp;

/**
 * The five report jobs on a saved report form, each seen on reading the form back, and their refusals.
 */
class ReportPropertyServiceTest {

    private static final String REPORT = "rps_report";
    private static final String ID = REPORT + "_id";

    @BeforeAll
    static void forms() {
        // Saved only so the refusal test can aim a report job at a form that has no report list.
        TestForms.saveBill("rps_bill", "kdtest");
        EntityMetadata entity = new EntityMetadata();
        entity.setId(ID);
        entity.setKey(REPORT);
        // The main entity takes the form's id, which is why column fields are later found with ID
        // as their parent.
        MainEntity main = new MainEntity();
        main.setId(ID);
        main.setKey(REPORT);
        entity.getItems().add(main);
        entity.createIndex(true);
        FormMetadata form = new FormMetadata();
        form.setId(ID);
        form.setKey(REPORT);
        form.setModelType("ReportFormModel");
        form.setIsv("kdtest");
        form.setEntityId(ID);
        // The root has no parent; filter and list hang from the root and the panel from the
        // filter, under the keys the tests look controls up by.
        ReportFormAp root = control(new ReportFormAp(), ID, REPORT, null);
        ReportFilterAp filter = control(new ReportFilterAp(), "rps_filter", "reportfilterap", ID);
        ReportListAp list = control(new ReportListAp(), "rps_list", "reportlistap", ID);
        // A non-sort entry that the sort job must keep.
        Map<String, String> freeze = new LinkedHashMap<>(Map.of("purpose", "freeze", "freezelistkey", "amount"));
        // The freeze entry sits first in initField; the sort test expects it still there at index
        // 0 after each sort call.
        list.setInitField(new ArrayList<>(List.of(freeze)));
        form.getItems().addAll(List.of(root, filter,
                control(new FilterContainerAp(), "rps_panel", "reportcommfilterpanelap", filter.getId()), list));
        form.createIndex(true);
        assertEquals(Boolean.TRUE, MetadataUtil.saveAndLog(REPORT, form, entity).get("success"));
    }

    /**
     * Fills id, key and parent and returns the same control, typed as passed, so it can be built
     * inline.
     */
    private static <T extends ControlAp<?>> T control(T control, String id, String key, String parentId) {
        control.setId(id);
        control.setKey(key);
        control.setParentId(parentId);
        return control;
    }

    private static FormMetadata stored() {
        return MetadataUtil.readFormMetadata(ID);
    }

    private static ReportListAp list() {
        return (ReportListAp) stored().getItemByKey("reportlistap");
    }

    /**
     * Collectors.toMap throws on a duplicate key, so two controls with one key under a parent fail
     * the test instead of one hiding the other.
     */
    private static Map<String, ControlAp<?>> childrenOf(String parentId) {
        return stored().getItems().stream().filter(c -> parentId.equals(c.getParentId()))
                .collect(Collectors.toMap(ControlAp::getKey, c -> c));
    }

    private static void assertSaved(PropertyResult result) {
        assertTrue(result.isSuccess(), result.getMessage());
    }

    private static void assertRefused(String message, PropertyResult result) {
        assertFalse(result.isSuccess(), message);
        assertEquals(message, result.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    void dataSourceIsUpsertedByNumber() {
        // Entries are matched on dsnumber: ds1 and ds2 are added, and the third call rewrites ds1
        // instead of adding a third entry.
        assertSaved(ReportPropertyService.setReportDataSource(REPORT, Map.of("dstype", 1, "dsnumber", "ds1")));
        assertSaved(ReportPropertyService.setReportDataSource(REPORT, Map.of("dstype", 2, "dsnumber", "ds2")));
        assertSaved(ReportPropertyService.setReportDataSource(REPORT,
                Map.of("dstype", "3", "dsnumber", "ds1", "dsname", "Sales 2", "data", "q")));
        // A missing dstype is refused and leaves the list as it was.
        assertRefused("ReportDataSource 缺少必填参数 dstype 或 dsnumber。",
                ReportPropertyService.setReportDataSource(REPORT, Map.of("dsnumber", "ds3")));

        // The data source is stored as a JSON array and parsed back into a list of maps.
        List<Map<String, Object>> sources = SerializationUtils.fromJsonString(list().getDataSource(), List.class);
        assertEquals(2, sources.size());
        // The rewritten ds1 now comes after ds2, so an update moves its entry to the end.
        assertEquals("ds2", sources.get(0).get("dsnumber"));
        // The entry holds exactly the last call's keys, dstype still the string "3", so nothing
        // from the first ds1 call survives.
        assertEquals(Map.of("dsnumber", "ds1", "dsname", "Sales 2", "dstype", "3", "data", "q"), sources.get(1));
    }

    @Test
    void columnsReplaceTheColumnTreeWithTheirFields() {
        // Field type amount is expected to yield a DecimalField; scale given as the text "2" is
        // stored as the number 2 and width 120 reads back as "120".
        Map<String, Object> amount = Map.of("fieldKey", "amount", "caption", "Amount", "fieldType", "amount",
                "width", 120, "freeze", true, "scale", "2");
        Map<String, Object> group = Map.of("kind", "group", "fieldKey", "totals", "merge", true,
                "children", List.of(Map.of("fieldKey", "qty", "hide", true)));
        assertSaved(ReportPropertyService.setReportColumns(REPORT, Map.of("columns", List.of(amount, group))));

        Map<String, ControlAp<?>> columns = childrenOf("rps_list");
        // Only top-level columns hang from the list; qty hangs from the group's control.
        assertEquals(Set.of("amount", "totals"), columns.keySet());
        EntryFieldAp amountAp = (EntryFieldAp) columns.get("amount");
        assertInstanceOf(DecimalField.class, amountAp.getField());
        assertEquals("120", amountAp.getWidth().toString());
        assertTrue(amountAp.isFreeze());
        assertEquals(2, amountAp.getScale());
        EntryFieldGroupAp groupAp = (EntryFieldGroupAp) columns.get("totals");
        // The group is the second column, so its 0-based index is 1.
        assertEquals(1, groupAp.getIndex());
        assertTrue(groupAp.isMerge());
        EntryFieldAp qtyAp = (EntryFieldAp) childrenOf(groupAp.getId()).get("qty");
        assertTrue(qtyAp.isHidden());
        // Each column, nested ones included, also gets an entity field under the main entity.
        List<String> fields = MetadataUtil.readEntityMetadata(ID).getItems().stream()
                .filter(i -> ID.equals(i.getParentId())).map(EntityItem::getKey).collect(Collectors.toList());
        assertTrue(fields.containsAll(List.of("amount", "qty")), fields.toString());

        // A second call replaces the whole tree, the group's children included.
        assertSaved(ReportPropertyService.setReportColumns(REPORT, Map.of("columns", List.of(Map.of("fieldKey", "name")))));
        columns = childrenOf("rps_list");
        assertEquals(Set.of("name"), columns.keySet());
        // A column that gives only a fieldKey becomes a TextField.
        assertInstanceOf(TextField.class, ((EntryFieldAp) columns.get("name")).getField());
        // The old group id now has no children left.
        assertTrue(childrenOf(groupAp.getId()).isEmpty());
        // The old columns' fields leave the entity with them.
        assertEquals(List.of("name"), MetadataUtil.readEntityMetadata(ID).getItems().stream()
                .filter(i -> ID.equals(i.getParentId())).map(EntityItem::getKey).collect(Collectors.toList()));
    }

    @Test
    void filtersSetTheFilterAndRebuildTheCommonFilterPanel() {
        // The third filter has an empty path and is dropped, so two fields and two panel columns
        // are expected below.
        List<Map<String, Object>> filters = List.of(
                Map.of("fieldPath", "org", "displayName", "Org", "compare", "10", "mustInput", true),
                Map.of("fieldPath", "bizdate", "compare", 13, "visible", false, "defaultValue", "today"),
                Map.of("fieldPath", ""));
        assertSaved(ReportPropertyService.setReportFilters(REPORT, Map.of("filters", filters)));

        ReportFilterAp filter = (ReportFilterAp) stored().getItemByKey("reportfilterap");
        // The kept paths are joined with commas in the order given.
        assertEquals("org,bizdate", filter.getShowFilterFields());
        // One must-input filter sets the flag for the whole filter; the later call without
        // mustInput clears it.
        assertTrue(filter.isFilterMustInput());
        // visible false puts bizdate among the default hidden fields.
        assertEquals(1, filter.getDefaultHiddenFields().size());
        assertEquals("bizdate", filter.getDefaultHiddenFields().get(0).getFieldKey());
        Map<String, ControlAp<?>> panel = childrenOf("rps_panel");
        assertEquals(2, panel.size());
        // org yields a plain column, not a date column, that is multi-select and must-input, named
        // by its displayName.
        CommonFilterColumnAp org = (CommonFilterColumnAp) panel.get("org");
        assertFalse(org instanceof CommonDateFilterColumnAp);
        assertTrue(org.isMulti() && org.isMustInput());
        assertEquals("Org", org.getName().toString());
        CommonDateFilterColumnAp date = (CommonDateFilterColumnAp) panel.get("bizdate");
        assertEquals("today", date.getDefValue());
        // bizdate is the second column, so its index is 1, and it carries the default value given.
        assertEquals(1, date.getIndex());

        // The panel's columns are rebuilt, not added to.
        assertSaved(ReportPropertyService.setReportFilters(REPORT, Map.of("filters", List.of(Map.of("fieldPath", "org")))));
        panel = childrenOf("rps_panel");
        assertEquals(Set.of("org"), panel.keySet());
        // Given only a path, org is no longer multi-select.
        assertFalse(((CommonFilterColumnAp) panel.get("org")).isMulti());
        assertFalse(((ReportFilterAp) stored().getItemByKey("reportfilterap")).isFilterMustInput());
    }

    @Test
    void sortsReplaceOnlyTheSortEntries() {
        // With defaultSortSource multiSort, column sort and column filter are both on afterwards.
        assertSaved(ReportPropertyService.setReportSorts(REPORT, Map.of(
                "sorts", List.of(Map.of("fieldKey", "amount", "direction", "desc")), "defaultSortSource", "multiSort")));
        ReportListAp list = list();
        assertTrue(list.isColSort() && list.isColFilter());
        // The sort entry follows the freeze entry; listname comes from fieldKey and isfreeze is
        // the string "false", and the map must match key for key.
        assertEquals(Map.of("freezelistkey", "amount", "listname", "amount", "isfreeze", "false",
                "purpose", "sort", "direction", "desc"), list.getInitField().get(1));

        // The second call swaps the earlier sort entry for its own, so two entries remain: freeze
        // first, then qty.
        assertSaved(ReportPropertyService.setReportSorts(REPORT, Map.of("sorts", List.of(Map.of("fieldKey", "qty")))));
        list = list();
        assertTrue(list.isColFilter());
        assertEquals(2, list.getInitField().size());
        assertEquals("freeze", list.getInitField().get(0).get("purpose"));
        assertEquals("qty", list.getInitField().get(1).get("listname"));
    }

    @Test
    void pluginRoutedFromTheHostIsRegisteredOncePerClassName() {
        ComplexPropertySetParam param = new ComplexPropertySetParam();
        param.setFormNumber(REPORT);
        // ReportPlugin is routed with no element key set, so it is handled as a form-level type.
        param.setComplexType("ReportPlugin");
        param.setData(Map.of("ClassName", "kd.test.ReportPlugin", "Description", "first"));
        assertSaved(ComplexPropertyRouter.route(param));
        // Same ClassName again: the one entry is updated, its description becoming this call's
        // DisplayName, Enabled "false" disabling it and Type 2 stored.
        param.setData(Map.of("ClassName", "kd.test.ReportPlugin", "DisplayName", "second", "Enabled", "false", "Type", 2));
        assertSaved(ComplexPropertyRouter.route(param));

        List<Plugin> plugins = ((ReportFormAp) stored().getRootAp()).getPlugins().stream()
                .filter(p -> "kd.test.ReportPlugin".equals(p.getClassName())).collect(Collectors.toList());
        assertEquals(1, plugins.size());
        assertEquals("second", plugins.get(0).getDescription());
        assertFalse(plugins.get(0).isEnabled());
        assertEquals(2, plugins.get(0).getType());
    }

    @Test
    void refusalsComeBackAsFailedResults() {
        // Item count beforehand, so the last line can show no refusal added controls.
        int itemsBefore = stored().getItems().size();
        // The plain bill has no report list, so a list job on it is refused.
        assertRefused("未找到报表列表控件 ReportListAp，请确认该表单是报表类型。",
                ReportPropertyService.setReportDataSource("rps_bill", Map.of("dstype", 1, "dsnumber", "ds1")));
        assertRefused("ReportColumns.data.columns 必须是数组。",
                ReportPropertyService.setReportColumns(REPORT, Map.of("columns", "amount")));
        // A blank ClassName counts as missing.
        assertRefused("ReportPlugin 缺少必填参数 ClassName。",
                ReportPropertyService.setReportPlugin(REPORT, Map.of("ClassName", " ")));
        // An unknown form number is named in the refusal.
        assertRefused("表单不存在: rps_none。",
                ReportPropertyService.setReportSorts("rps_none", Map.of("sorts", List.of())));
        assertEquals(itemsBefore, stored().getItems().size());
    }

    @Test
    void refusedWhereMetadataUtilRefuses() {
        // The production setting makes checkEditable refuse; its text is taken and expected
        // verbatim from both kinds of job.
        TestForms.setting("env.production", "true");
        try {
            String refusal = MetadataUtil.checkEditable(ID, REPORT);
            assertNotNull(refusal);
            // Both wrappers: the report-list jobs and the form-level jobs.
            assertRefused(refusal, ReportPropertyService.setReportSorts(REPORT, Map.of("sorts", List.of())));
            assertRefused(refusal, ReportPropertyService.setReportPlugin(REPORT, Map.of("ClassName", "kd.test.Refused")));
        } finally {
            TestForms.setting("env.production", null);
        }
        // The refused plugin call must not have been saved.
        assertTrue(((ReportFormAp) stored().getRootAp()).getPlugins().stream()
                .noneMatch(p -> "kd.test.Refused".equals(p.getClassName())));
    }
}
