/*
 * Exercises FormControlHandler on a bill that MetadataExecutionService builds before each test,
 * with one header field, an entry grid and a toolbar button btn1. Each test adds, changes, removes
 * or moves controls on the open form only. It then saves through MetadataUtil, rereads the form
 * and checks parents, child order, indexes and properties. The bill number comes from a static
 * counter and is substituted for {n} in the artifact, so every test starts from its own bill. The
 * shared TAB and PAGE operations are applied in that order, because the page names the tab as its
 * parent scope.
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
import org.junit.jupiter.api.function.Executable;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.designer.ai.copilot.model.MetaOp;
import kd.bos.designer.ai.model.dto.RequirementArtifact;
import kd.bos.designer.ai.service.MetadataExecutionService;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.chart.BarChartAp;
import kd.bos.metadata.form.chart.PieChartAp;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.GridContainerAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.HtmlAp;
import kd.bos.metadata.form.control.IFrameAp;
import kd.bos.metadata.form.control.MarkdownAp;
import kd.bos.standin.StandIn;

/**
 * The layout jobs on a bill built by MetadataExecutionService, as the designer runs them: open the
 * form, apply the AI's operations, save, and read the form again.
 */
class FormControlHandlerTest {

    /**
     * The mapper is shared by the handler and the helpers.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /** A header field, an entry grid and one toolbar button; {n} is the bill number. */
    private static final String ARTIFACT = "{'entities':["
            + "{'id':'e1','entityKey':'{n}','displayName':'Bill','type':'BillEntity','tableName':'tk_{n}','fields':["
            + "{'fieldKey':'remark','displayName':'Remark','dataType':'TextField','columnName':'fk_remark'}]},"
            + "{'id':'e2','entityKey':'entry','displayName':'Lines','type':'EntryEntity','parentEntityId':'e1',"
            + "'tableName':'tk_{n}_e','fields':["
            + "{'fieldKey':'price','displayName':'Price','dataType':'DecimalField','columnName':'fk_price'}]}],"
            + "'toolbarButtons':[{'bizKey':'btn1','name':'Check','operationKey':'save'}]}";
    /**
     * Adds tab container tab under contentpanel; the later asserts expect a white background and
     * no name.
     */
    private static final String TAB = "{'target':{'value':'tab','elementType':'tab'},'value':{'visible':true},"
            + "'extra':{'parentKey':'contentpanel'}}";
    /**
     * Adds a TabPageAp named Page inside tab; tab must already exist.
     */
    private static final String PAGE = "{'target':{'value':'page','elementType':'tab','parentScope':'tab'},"
            + "'value':{'containerType':'TabPageAp','name':'Page'}}";
    /**
     * Static counter, so each test instance gets a new bill number, fch_bill1 first.
     */
    private static int bills;

    /**
     * A fresh handler per test instance.
     */
    private final FormControlHandler handler = new FormControlHandler(JSON);
    private String number;
    private FormMetadata form;

    @BeforeAll
    static void app() {
        // Registers the app that executePlan builds into.
        StandIn.update("insert into T_META_BIZAPP (FID, FNUMBER, FISV) values ('fch_app', 'fch_app', 'kdtest')");
    }

    /** A new bill for every test, held open as the designer holds it. */
    @BeforeEach
    void bill() throws Exception {
        number = "fch_bill" + (++bills);
        // {n} becomes the bill number in entity keys and table names before the quotes are
        // converted.
        RequirementArtifact artifact = JSON.readValue(ARTIFACT.replace("{n}", number).replace('\'', '"'),
                RequirementArtifact.class);
        Map<String, Object> result = new MetadataExecutionService(null).executePlan(artifact, "fch_app", "fch_app", null);
        assertEquals(Boolean.TRUE, result.get("success"), result.toString());
        // Only the form is read here; these operations touch layout, not the entity.
        form = MetadataUtil.readFormMetadata(MetadataUtil.getFormIdByNumber(number));
    }

    private void saveAndReopen() {
        // Saves the form alone and requires success before rereading.
        assertEquals(Boolean.TRUE, MetadataUtil.saveAndLog(number, form).get("success"));
        form = MetadataUtil.readFormMetadata(MetadataUtil.getFormIdByNumber(number));
    }

    /** An operation as the AI sends it (single quotes for readability). */
    private static MetaOp op(String json) throws Exception {
        // All single quotes become double quotes, so no payload may contain an apostrophe.
        return JSON.readValue(json.replace('\'', '"'), MetaOp.class);
    }

    private void add(String json) throws Exception {
        // Changes only the in-memory form.
        handler.applyAddControl(form, op(json));
    }

    private ControlAp<?> control(String key) {
        return form.getItemByKey(key);
    }

    private String id(String key) {
        // Throws NullPointerException when the key names no control.
        return control(key).getId();
    }

    private static String error(Executable job) {
        // Returns the message of the RuntimeException the job must throw.
        return assertThrows(RuntimeException.class, job).getMessage();
    }

    private List<String> children(String key) {
        // Casts to a container; the keys come back in list order.
        return ((ContainerAp<?>) control(key)).getItems().stream().map(ControlAp::getKey).collect(Collectors.toList());
    }

    @Test
    void addsContainerWidgetTabAndButtons() throws Exception {
        // The type is given without its Ap suffix; name is a language map; index 0 puts the panel
        // first in contentpanel.
        add("{'target':{'value':'panel','elementType':'control'},'value':{'containerType':'FlexPanel',"
                + "'name':{'zh_CN':'面板','en_US':'Panel'},'grow':1},'extra':{'parentKey':'contentpanel','index':0}}");
        // parentScope places the widget inside the new panel.
        add("{'target':{'value':'html','elementType':'widget','parentScope':'panel'},"
                + "'value':{'controlType':'HtmlAp'}}");
        // index 1 inserts html2 among the built header controls.
        add("{'target':{'value':'html2','elementType':'widget','parentScope':'fs_baseinfo'},"
                + "'value':{'controlType':'HtmlAp'},'extra':{'index':1}}");
        add(TAB);
        add(PAGE);
        // A button with no parent goes onto toolbar tbmain as a BarItemAp, after btn1.
        add("{'target':{'value':'btn2','elementType':'button'},'value':{'operationKey':'submit'}}");
        // buttonType ButtonAp with parentKey panel gives a plain button inside the panel.
        add("{'target':{'value':'btn3','elementType':'button'},'value':{'buttonType':'ButtonAp'},"
                + "'extra':{'parentKey':'panel'}}");
        // Types the host has only as plain classes, and a container given its colour.
        add("{'target':{'value':'fs','elementType':'control'},'value':{'containerType':'FieldsetPanelAp',"
                + "'backColor':'#eeeeee'},'extra':{'parentKey':'panel'}}");
        // Nests a grid container inside the fieldset, so widgets can go three levels below panel.
        add("{'target':{'value':'grid','elementType':'control'},'value':{'containerType':'GridContainerAp'},"
                + "'extra':{'parentKey':'fs'}}");
        // Chart flags and legend alignment are copied from the value map.
        add("{'target':{'value':'bar','elementType':'widget','parentScope':'grid'},"
                + "'value':{'controlType':'BarChartAp','showTitle':true,'legendAlign':'bottom'}}");
        // PieChart is accepted without its Ap suffix, like FlexPanel.
        add("{'target':{'value':'pie','elementType':'widget','parentScope':'fs'},"
                + "'value':{'controlType':'PieChart','showTitle':false,'showLegend':true,'legendAlign':'right'}}");
        add("{'target':{'value':'frame','elementType':'widget','parentScope':'grid'},'value':{'controlType':'IFrameAp'}}");
        add("{'target':{'value':'md','elementType':'widget','parentScope':'panel'},'value':{'controlType':'MarkdownAp'}}");
        saveAndReopen();

        FlexPanelAp panel = (FlexPanelAp) control("panel");
        assertEquals(id("contentpanel"), panel.getParentId());
        // panel sits at index 0 before the built fs_baseinfo and advconap, and tab is appended
        // last.
        assertEquals(List.of("panel", "fs_baseinfo", "advconap", "tab"), children("contentpanel"));
        // The inserted panel pushes fs_baseinfo from index 0 to 1.
        assertEquals(1, control("fs_baseinfo").getIndex());
        assertEquals("Panel", panel.getName().get("en_US"));
        // The colour and the top margin were not given; the handler fills them in as defaults.
        assertEquals("#ffffff", panel.getBackColor());
        assertEquals("10px", panel.getStyle().getMargin().getTop());
        assertEquals(1, panel.getGrow());

        // Added at index 1 of the built header panel, the siblings after it move up by one.
        assertEquals(List.of("billno", "html2", "billstatus", "remark"), children("fs_baseinfo"));
        // Siblings are renumbered so the indexes stay contiguous from 0.
        assertEquals(List.of(0, 1, 2, 3), ((ContainerAp<?>) control("fs_baseinfo")).getItems().stream()
                .map(ControlAp::getIndex).collect(Collectors.toList()));

        HtmlAp html = (HtmlAp) control("html");
        assertEquals(panel.getId(), html.getParentId());
        // With no name given, the widget's name is its key.
        assertEquals("html", html.getName().toString());

        // Children given no index are appended in the order they were added.
        assertEquals(List.of("html", "btn3", "fs", "md"), children("panel"));
        assertEquals(List.of("grid", "pie"), children("fs"));
        assertEquals(List.of("bar", "frame"), children("grid"));
        // An explicit backColor overrides the default seen on panel.
        assertEquals("#eeeeee", ((FieldsetPanelAp) control("fs")).getBackColor());
        assertInstanceOf(GridContainerAp.class, control("grid"));
        assertInstanceOf(IFrameAp.class, control("frame"));
        assertInstanceOf(MarkdownAp.class, control("md"));
        BarChartAp bar = (BarChartAp) control("bar");
        assertTrue(bar.isShowTitle());
        assertEquals("bottom", bar.getLegendAlign());
        PieChartAp pie = (PieChartAp) control("pie");
        assertFalse(pie.isShowTitle());
        assertTrue(pie.isShowLegend());
        assertEquals("right", pie.getLegendAlign());

        TabAp tab = (TabAp) control("tab");
        assertEquals(id("contentpanel"), tab.getParentId());
        assertEquals("#ffffff", tab.getBackColor());
        // The tab was given no name, so none is set.
        assertNull(tab.getName());
        assertInstanceOf(TabPageAp.class, control("page"));
        assertEquals(tab.getId(), control("page").getParentId());

        BarItemAp go = (BarItemAp) control("btn2");
        assertEquals(id("tbmain"), go.getParentId());
        assertEquals(List.of("btn1", "btn2"), children("tbmain"));
        // Appended after btn1, so btn2 takes index 1 on the toolbar.
        assertEquals(1, go.getIndex());
        assertEquals("submit", go.getOperationKey());
        ButtonAp inPanel = (ButtonAp) control("btn3");
        assertFalse(inPanel instanceof BarItemAp);
        assertEquals(panel.getId(), inPanel.getParentId());
        // btn3 follows html in the panel, so it takes index 1.
        assertEquals(1, inPanel.getIndex());
    }

    @Test
    void refusedAddsSayWhyAndAddNothing() throws Exception {
        int controls = form.getItems().size();
        // A toolbar, a field and an entry are each refused as the parent of a widget.
        for (String parent : new String[]{"tbmain", "remark", "entry"}) {
            String refused = error(() -> add("{'target':{'value':'w','elementType':'widget','parentScope':'"
                    + parent + "'},'value':{'controlType':'HtmlAp'}}"));
            // The message starts with the handler's validation text and names the refused parent.
            assertTrue(refused.startsWith("控件校验失败") && refused.contains(parent), refused);
        }
        // A widget with no controlType is an error, not a skip.
        String noType = error(() -> add("{'target':{'value':'w','elementType':'widget'},'value':{'name':'W'}}"));
        assertTrue(noType.contains("controlType"), noType);
        // A type the factory cannot build, and an empty definition, are skipped.
        add("{'target':{'value':'w','elementType':'widget'},'value':{'controlType':'NoSuchAp'}}");
        // An empty value map with elementType control is skipped without error.
        add("{'target':{'value':'w','elementType':'control'},'value':{},'extra':{'parentKey':'contentpanel'}}");
        // Neither the errors nor the skips add any control.
        assertEquals(controls, form.getItems().size());
    }

    @Test
    void changesButtonControlAndTabProperties() throws Exception {
        add(TAB);
        add(PAGE);
        // The string "1" is stored as true.
        handler.applyFormButtonPropertyChange(form, "btn1", "commitValidate", "1");
        handler.applyFormButtonPropertyChange(form, "btn1", "operationStyle", 2);
        // A null property name with a map sets several properties at once.
        handler.applyFormControlPropertyChange(form, "fs_baseinfo", null,
                Map.of("direction", "column", "hideTitle", true));
        // The string "2" becomes tab style 2.
        handler.applyFormTabPropertyChange(form, "tab", "tabStyle", "2");
        // hidden true is stored as invisible.
        handler.applyFormTabPropertyChange(form, "tab", "hidden", true);
        // The same map form works on a tab page.
        handler.applyFormTabPropertyChange(form, "page", null, Map.of("name", "Second", "imageKey", "img"));
        saveAndReopen();

        BarItemAp button = (BarItemAp) control("btn1");
        assertTrue(button.isCommitValidate());
        assertEquals(2, button.getOperationStyle());
        FieldsetPanelAp fieldset = (FieldsetPanelAp) control("fs_baseinfo");
        assertEquals("column", fieldset.getDirection());
        assertTrue(fieldset.isHideTitle());
        TabAp tab = (TabAp) control("tab");
        assertEquals(2, tab.getTabStyle());
        assertTrue(tab.isInvisible());
        TabPageAp page = (TabPageAp) control("page");
        assertEquals("Second", page.getName().toString());
        assertEquals("img", page.getImageKey());
    }

    @Test
    void removesButtonContainerAndTabWithWhatTheyHold() throws Exception {
        add(TAB);
        add(PAGE);
        add("{'target':{'value':'html','elementType':'widget','parentScope':'page'},'value':{'controlType':'HtmlAp'}}");
        // Removes btn1 from tbmain.
        handler.applyRemoveButton(op("{'target':{'value':'btn1'}}"), form);
        // Removing advconap takes its toolbar, its child panel, the entry grid, the grid's fields
        // and tb_new_entry with it.
        handler.applyRemoveContainer(op("{'target':{'value':'advconap'}}"), form);
        // Removing tab also drops its page and the html widget inside the page.
        handler.applyRemoveTab(op("{'target':{'value':'tab'}}"), form);
        // Keys that name nothing (or a control of another kind) remove nothing.
        handler.applyRemoveTab(op("{'target':{'value':'fs_baseinfo'}}"), form);
        handler.applyRemoveButton(op("{'target':{'value':'remark'}}"), form);
        handler.applyRemoveContainer(op("{'target':{'value':'nothing'}}"), form);
        saveAndReopen();

        // Each of these keys must name no control after the save.
        for (String key : new String[]{"btn1", "advconap", "advcontoolbarap", "advconchildpanelap", "entry",
                "price", "tb_new_entry", "tab", "page", "html"}) {
            assertNull(control(key), key);
        }
        // contentpanel keeps only the header panel.
        assertEquals(List.of("fs_baseinfo"), children("contentpanel"));
        assertTrue(children("fs_baseinfo").contains("remark"));
        // With btn1 gone, the toolbar is empty.
        assertTrue(children("tbmain").isEmpty());
    }

    @Test
    void movesAContainerUnderANewParentOrWithinItsOwn() throws Exception {
        // parentScope contentpanel appends the new FlexPanelAp after the built containers.
        add("{'target':{'value':'target','elementType':'control','parentScope':'contentpanel'},"
                + "'value':{'containerType':'FlexPanelAp'}}");
        // Moves the header panel under the new container.
        handler.applyMoveContainer(op("{'target':{'value':'fs_baseinfo'},'extra':{'destination':'target'}}"), form);
        // target stays in contentpanel but moves to index 0.
        handler.applyMoveContainer(op("{'target':{'value':'target'},'extra':{'destination':'contentpanel','index':0}}"),
                form);
        // A move without extra.destination must throw, naming the missing key.
        String noDestination = error(() -> handler.applyMoveContainer(op("{'target':{'value':'advconap'},'extra':{'index':0}}"), form));
        assertTrue(noDestination.contains("extra.destination is required"), noDestination);
        // An unknown source must throw, naming the key that was not found.
        String noSource = error(() -> handler.applyMoveContainer(
                op("{'target':{'value':'nothing'},'extra':{'destination':'contentpanel'}}"), form));
        assertTrue(noSource.contains("source not found: nothing"), noSource);
        saveAndReopen();

        assertEquals(id("target"), control("fs_baseinfo").getParentId());
        assertEquals(List.of("fs_baseinfo"), children("target"));
        // After both moves, contentpanel holds target, then advconap.
        assertEquals(List.of("target", "advconap"), children("contentpanel"));
        assertEquals(0, control("target").getIndex());
        // advconap was renumbered to index 1 when target moved in front of it.
        assertEquals(1, control("advconap").getIndex());
    }
}
