/*
 * Exercises AppService's app jobs by calling the service directly and reading T_META_BIZAPP rows
 * to see what was stored. @BeforeAll inserts clouds aps_c1/APSC1 and aps_c2/APSC2 and one app of
 * developer apsother in each. @BeforeEach sets isv.id to apsdev, and @AfterEach resets settings,
 * so a setting such as env.production does not carry into later tests. The create helper always
 * targets cloud APSC1, and each test uses an app number of its own.
 */
package kd.bos.designer.app;

import static kd.bos.designer.TestForms.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.designer.TestForms;
import kd.bos.standin.StandIn;

/**
 * The app jobs, for the developer "apsdev", with two clouds and two apps of another developer.
 */
class AppServiceTest {

    private final AppService service = new AppService();

    @BeforeAll
    static void clouds() {
        StandIn.update("insert into T_META_BIZCLOUD (FID, FNUMBER, FNAME) values ('aps_c1', 'APSC1', 'Cloud 1'),"
                + " ('aps_c2', 'APSC2', 'Cloud 2')");
        StandIn.update("insert into T_META_BIZAPP (FID, FNUMBER, FNAME, FISV, FTYPE, FBIZCLOUD, FVISIBLE, FDEPLOYSTATUS)"
                + " values ('aps_o1', 'aps_oth1', 'Other 1', 'apsother', '0', 'aps_c1', '1', '1'),"
                + " ('aps_o2', 'aps_oth2', 'Other 2', 'apsother', '0', 'aps_c2', '1', '1')");
    }

    @BeforeEach
    void developer() {
        TestForms.setting("isv.id", "apsdev");
    }

    @AfterEach
    void defaults() {
        TestForms.resetSettings();
    }

    private AppResult create(String number) {
        // Builds the create parameter from alternating names and values, with the name "App " plus
        // the number and cloud number APSC1.
        return service.createApp(param(AppCreateParam.class, "name", "App " + number, "number", number,
                "bizCloudNumber", "APSC1"));
    }

    private AppResult publish(String appId, String action) {
        return service.publishApp(param(AppPublishParam.class, "bizAppId", appId, "action", action));
    }

    private static Map<String, Object> row(String appId) {
        List<Map<String, Object>> rows = StandIn.rows("select * from T_META_BIZAPP where FID = ?", appId);
        // Returns null when no row exists, which is how the delete test proves removal.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    void createAppThenTheSameNumberExisted() {
        // The stored number takes the developer prefix, so aps_crm becomes apsdev_aps_crm. The row
        // holds ISV apsdev, cloud id aps_c1 resolved from APSC1, and deploy status "1".
        AppResult created = create("aps_crm");
        assertEquals("created", created.getActionTaken(), created.getMessage());
        assertEquals("apsdev_aps_crm", created.getAppNumber());
        Map<String, Object> row = row(created.getAppId());
        assertEquals("apsdev", row.get("FISV"));
        assertEquals("aps_c1", row.get("FBIZCLOUD"));
        assertEquals("1", row.get("FDEPLOYSTATUS"));
        // The home page is a form of the app, linked as its main form.
        assertEquals(row.get("FMAINFORMID"), StandIn.rows("select FID from T_META_FORMDESIGN where FBIZAPPID = ?",
                created.getAppId()).get(0).get("FID"));

        // Creating the same number again reports "existed" and returns the first app's id.
        AppResult again = create("aps_crm");
        assertEquals("existed", again.getActionTaken());
        assertEquals(created.getAppId(), again.getAppId());
    }

    @Test
    void listCloudsWithAllAppsOrTheDevelopersOwn() {
        String own = create("aps_list").getAppId();
        // The no-argument list includes every developer's apps, while (null, true) keeps only
        // apsdev's. Results are grouped as cloud id to app ids.
        Map<String, List<String>> all = appsByCloud(service.listAllCloudsAndApps());
        assertTrue(all.get("aps_c1").containsAll(List.of(own, "aps_o1")));
        assertTrue(all.get("aps_c2").contains("aps_o2"));
        Map<String, List<String>> mine = appsByCloud(service.listAllCloudsAndApps(null, true));
        assertTrue(mine.get("aps_c1").contains(own));
        assertFalse(mine.get("aps_c1").contains("aps_o1"));
        assertFalse(mine.get("aps_c2").contains("aps_o2"));
    }

    private static Map<String, List<String>> appsByCloud(CloudAppListResult result) {
        assertTrue(result.isSuccess(), result.getMessage());
        Map<String, List<String>> apps = new HashMap<>();
        result.getData().forEach(c -> apps.put(c.getCloudId(), c.getApps().stream().map(SimpleAppInfo::getId).toList()));
        return apps;
    }

    @Test
    void listDbInstances() {
        // The result must include the sys entry and the added aps_db, each as a map of number and
        // name.
        StandIn.update("insert into T_STANDIN_DBINSTANCE (FNUMBER, FNAME, FSEQ) values ('aps_db', 'APS', 9)");
        Map<String, Object> result = service.listDbInstances();
        assertEquals(true, result.get("success"));
        assertTrue(((List<?>) result.get("data")).containsAll(
                List.of(Map.of("number", "sys", "name", "系统库"), Map.of("number", "aps_db", "name", "APS"))));
    }

    @Test
    void getApp() {
        String id = create("aps_get").getAppId();
        // The lookup goes by the prefixed number, and the cloud name comes back resolved as "Cloud
        // 1".
        AppInfo app = service.getApp(param(AppGetParam.class, "bizAppNumber", "apsdev_aps_get")).getData();
        assertEquals(id, app.getId());
        assertEquals("App aps_get", app.getName());
        assertEquals("Cloud 1", app.getBizCloudName());
        assertEquals("apsdev", app.getIsv());
        assertEquals("1", app.getDeploystatus());
    }

    @Test
    void updateAppRenamesAndRefusesANameOver50Characters() {
        String id = create("aps_upd").getAppId();
        // The simple number "UPD" is stored in lower case as "upd".
        AppResult updated = service.updateApp(param(AppUpdateParam.class, "bizAppId", id, "name", "Renamed",
                "simpleNumber", "UPD"));
        assertTrue(updated.isSuccess(), updated.getMessage());
        assertEquals("Renamed", row(id).get("FNAME"));
        assertEquals("upd", row(id).get("FSIMPLENUMBER"));
        // A name of 51 characters is refused with PARAM_INVALID, and the stored name stays
        // "Renamed".
        AppResult tooLong = service.updateApp(param(AppUpdateParam.class, "bizAppId", id, "name", "n".repeat(51)));
        assertEquals("PARAM_INVALID", tooLong.getErrorCode());
        assertEquals("Renamed", row(id).get("FNAME"));
    }

    @Test
    void publishEnablesOnceThenDisables() {
        String id = create("aps_pub").getAppId();
        // Enabling sets status "2", enabling again fails, and disabling goes back to "1".
        assertTrue(publish(id, "enable").isSuccess());
        assertEquals("2", row(id).get("FDEPLOYSTATUS"));
        assertEquals("PUBLISH_APP_FAIL", publish(id, "enable").getErrorCode());
        assertTrue(publish(id, "disable").isSuccess());
        assertEquals("1", row(id).get("FDEPLOYSTATUS"));
        // A save that fails (here the app's name is blank) is reported, and the status stays.
        StandIn.update("update T_META_BIZAPP set FNAME = ' ' where FID = ?", id);
        // The failed enable leaves the status at "1".
        assertEquals("PUBLISH_APP_FAIL", publish(id, "enable").getErrorCode());
        assertEquals("1", row(id).get("FDEPLOYSTATUS"));
    }

    @Test
    void deleteRefusesAnEnabledAppAndDeletesADisabledOneWithItsFormsAndScripts() {
        String id = create("aps_del").getAppId();
        // Saving this bill gives the app two forms, counting the home page from create.
        TestForms.saveBill("aps_delbill", "apsdev", id);
        StandIn.update("insert into T_IDE_PLUGINSCRIPT (FID, FTXT_SCRIPTNUMBER, FBIZAPPID) values ('aps_s', 's', ?)", id);
        publish(id, "enable");
        AppDeleteParam delete = param(AppDeleteParam.class, "bizAppNumber", "apsdev_aps_del");
        // An enabled app is refused, and both forms remain.
        assertEquals("DELETE_APP_FAIL", service.deleteApp(delete).getErrorCode());
        assertEquals(2, StandIn.rows("select FID from T_META_FORMDESIGN where FBIZAPPID = ?", id).size());

        publish(id, "disable");
        // After disabling, the delete removes the app row, its forms and its scripts, and leaves
        // two recycle-bin rows for the app.
        AppResult deleted = service.deleteApp(delete);
        assertTrue(deleted.isSuccess(), deleted.getMessage());
        assertEquals(null, row(id));
        assertTrue(StandIn.rows("select FID from T_META_FORMDESIGN where FBIZAPPID = ?", id).isEmpty());
        assertTrue(StandIn.rows("select FID from T_IDE_PLUGINSCRIPT where FBIZAPPID = ?", id).isEmpty());
        assertEquals(2, StandIn.rows("select FID from T_META_RECYCLEBIN where FBIZAPPID = ?", id).size());
    }

    @Test
    void createWithAnotherDevelopersNumberExtendsTheirApp() {
        // aps_oth1 is apsother's number, so create extends that app. The new row has type "2",
        // parent aps_o1 and ISV apsdev, and repeating the create returns the same id.
        AppResult extended = create("aps_oth1");
        assertEquals("extended", extended.getActionTaken(), extended.getMessage());
        Map<String, Object> row = row(extended.getAppId());
        assertEquals("2", row.get("FTYPE"));
        assertEquals("aps_o1", row.get("FPARENTID"));
        assertEquals("apsdev", row.get("FISV"));
        assertEquals(extended.getAppId(), create("aps_oth1").getAppId());
    }

    @Test
    void extendAppOnlyOnce() {
        // Extending by number aps_oth2 with number aps_ext gives apsdev_aps_ext, with master and
        // inherit path aps_o2, the parent's cloud aps_c2, and the name "Other 2_ext".
        AppResult extended = service.extendApp(param(AppExtendParam.class, "bizAppNumber", "aps_oth2",
                "number", "aps_ext"));
        assertTrue(extended.isSuccess(), extended.getMessage());
        assertEquals("apsdev_aps_ext", extended.getAppNumber());
        Map<String, Object> row = row(extended.getAppId());
        assertEquals("2", row.get("FTYPE"));
        assertEquals("aps_o2", row.get("FMASTERID"));
        assertEquals("aps_o2", row.get("FINHERITPATH"));
        assertEquals("aps_c2", row.get("FBIZCLOUD"));
        assertEquals("Other 2_ext", row.get("FNAME"));
        assertEquals("apsdev", row.get("FISV"));
        // A second extension of aps_o2, this time named by id, is refused.
        assertEquals("EXTEND_APP_FAIL",
                service.extendApp(param(AppExtendParam.class, "bizAppId", "aps_o2")).getErrorCode());
    }

    @Test
    void refusalsCarryTheirCodes() {
        // A blank number, an unknown cloud and an unknown app each get their own code.
        assertEquals("PARAM_INVALID", create(" ").getErrorCode());
        assertEquals("CLOUD_NOT_FOUND", service.createApp(param(AppCreateParam.class, "name", "X", "number", "aps_x",
                "bizCloudNumber", "APS_NONE")).getErrorCode());
        assertEquals("APP_NOT_FOUND", service.getApp(param(AppGetParam.class, "bizAppNumber", "aps_none")).getErrorCode());
        assertEquals("APP_NOT_FOUND",
                service.deleteApp(param(AppDeleteParam.class, "bizAppNumber", "aps_none")).getErrorCode());
        // Another developer's app is not the current developer's to change.
        assertEquals("NO_PERMISSION", publish("aps_o1", "enable").getErrorCode());
        // The production setting refuses creation; @AfterEach resets it.
        TestForms.setting("env.production", "true");
        assertEquals("ENV_NOT_ALLOWED", create("aps_prod").getErrorCode());
    }
}
