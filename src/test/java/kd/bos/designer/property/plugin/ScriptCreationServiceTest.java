/*
 * Tests ScriptCreationService.createScript on a bill saved inside an app of a business cloud
 * numbered SCC. The one-time setup inserts the cloud row, creates the app, saves the bill under
 * developer kdtest and reseeds the template script row. Each test then builds a
 * ScriptCreationParam through create and checks both the returned result and the row written to
 * T_IDE_PLUGINSCRIPT. All tests share the app id held in a static field, so the setup must run
 * before any of them.
 */
package kd.bos.designer.property.plugin;

import static kd.bos.designer.TestForms.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.designer.TestForms;
import kd.bos.designer.app.AppCreateParam;
import kd.bos.designer.app.AppService;
import kd.bos.designer.property.plugin.PluginRegistrationParam.TargetType;
import kd.bos.standin.StandIn;

/**
 * Script creation on a bill of an app in the cloud "SCC"; the bill template ("rnry3Wse") is seeded.
 */
class ScriptCreationServiceTest {

    /**
     * Id of the app created once in setup; create passes it as bizAppId, so every script in every
     * test lands in this app.
     */
    private static String app;

    @BeforeAll
    static void appWithABill() {
        StandIn.update("insert into T_META_BIZCLOUD (FID, FNUMBER, FNAME) values ('scc', 'SCC', 'Script cloud')");
        app = new AppService().createApp(param(AppCreateParam.class, "name", "Scripts", "number", "sc_app",
                "bizCloudId", "scc")).getAppId();
        TestForms.saveBill("sc_bill", "kdtest", app);
        // Deleting first means the template row holds only the body inserted next, whatever an
        // earlier run left in the table.
        StandIn.update("delete from T_IDE_PLUGINSCRIPT where FID = 'rnry3Wse'");
        // Only this template has a body, so only the bill case expects text after the header
        // comment; the list and operation cases expect nothing there.
        StandIn.update("insert into T_IDE_PLUGINSCRIPT (FID, FTXT_SCRIPTCONTEXT_TAG) values ('rnry3Wse', 'bill body')");
    }

    /**
     * Maps its arguments onto the param's fields by name; bizAppId always comes from the shared
     * app.
     */
    private static ScriptCreationResult create(String number, String name, String form, TargetType target) {
        return ScriptCreationService.createScript(param(ScriptCreationParam.class, "bizAppId", app, "formNumber", form,
                "scriptNumber", number, "scriptName", name, "targetType", target));
    }

    @Test
    void createsAScriptForABillAListAndAnOperation() {
        // Each case is {target type, expected stored script type, expected text after the header
        // comment}.
        String[][] cases = {{"BILL_FORM", "billplugin", "bill body"}, {"LIST_FORM", "listplugin", ""},
                {"OPERATION", "operateplugin", ""}};
        for (String[] c : cases) {
            ScriptCreationResult created = create("Sc_" + c[0], "Script", "sc_bill", TargetType.valueOf(c[0]));
            assertTrue(created.isSuccess(), created.getMessage());
            // The class path joins the cloud number, developer, app number and the lower-cased
            // script number: Sc_BILL_FORM gives @cosmic/SCC/kdtest_sc_app/sc_bill_form.ts.
            String className = "@cosmic/SCC/kdtest_sc_app/sc_" + c[0].toLowerCase() + ".ts";
            assertEquals(className, created.getClassName());
            Map<String, Object> row = StandIn.rows("select FCLASSNAME, FCBOX_SCRIPT_TYPE, FBIZAPPID,"
                    + " cast(FTXT_SCRIPTCONTEXT_TAG as varchar) BODY from T_IDE_PLUGINSCRIPT where FID = ?",
                    created.getScriptId()).get(0);
            assertEquals(className, row.get("FCLASSNAME"));
            assertEquals(c[1], row.get("FCBOX_SCRIPT_TYPE"), c[0]);
            assertEquals(app, row.get("FBIZAPPID"));
            String body = (String) row.get("BODY");
            // Every body opens with a header comment naming the author and a date; the date
            // varies, so only the prefix is compared.
            assertTrue(body.startsWith("/**\n * @author administrator\n * @date "), body);
            assertTrue(body.endsWith(" */\n" + c[2]), c[0] + ": " + body);
        }
    }

    @Test
    void refusals() {
        // The first call must succeed so that the identical second call meets an existing number.
        assertTrue(create("sc_twice", "Twice", "sc_bill", TargetType.BILL_FORM).isSuccess());
        assertEquals("SCRIPT_EXISTS", create("sc_twice", "Twice", "sc_bill", TargetType.BILL_FORM).getErrorCode());
        // A hyphen in the number is refused by the format check.
        assertTrue(create("sc-x", "X", "sc_bill", TargetType.BILL_FORM).getMessage().startsWith("scriptNumber格式"));
        assertTrue(create("sc_x", " ", "sc_bill", TargetType.BILL_FORM).getMessage().startsWith("scriptName"));
        ScriptCreationResult unknownForm = create("sc_x", "X", "sc_none", TargetType.BILL_FORM);
        assertFalse(unknownForm.isSuccess());
        assertTrue(unknownForm.getMessage().contains("sc_none"), unknownForm.getMessage());
        // None of the refused calls, including the one naming an unknown form, may leave a row
        // behind.
        assertTrue(StandIn.rows("select FID from T_IDE_PLUGINSCRIPT where FTXT_SCRIPTNUMBER in ('sc-x', 'sc_x')")
                .isEmpty());
    }
}
