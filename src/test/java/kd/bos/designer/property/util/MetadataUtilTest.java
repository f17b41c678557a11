/*
 * Tests MetadataUtil's checks of who may read or edit, and its save with a log, on forms saved
 * once under two developers, kdtest and otherisv, and an app row owned by otherisv. Each check
 * returns null when allowed and a message when refused. Settings made through TestForms switch
 * refusals on and are reset after every test by defaults, so none carries over to the next.
 */
package kd.bos.designer.property.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.TestForms;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.standin.StandIn;

/**
 * The checks of who may edit, and the save with its log.
 */
class MetadataUtilTest {

    @BeforeAll
    static void forms() {
        TestForms.saveBill("mu_own", "kdtest");
        // A form of another developer, kept to show that every check refusing it turns on
        // ownership.
        TestForms.saveBill("mu_other", "otherisv");
        StandIn.update("insert into T_META_BIZAPP (FID, FNUMBER, FISV) values ('mu_app', 'mu_app', 'otherisv')");
    }

    @AfterEach
    void defaults() {
        TestForms.resetSettings();
    }

    @Test
    void saveAndLogStoresTheFormAndWritesALog() {
        FormMetadata form = MetadataUtil.readFormMetadata(MetadataUtil.getFormIdByNumber("mu_own"));
        form.setName(new LocaleString("Renamed"));
        Map<String, Object> result = MetadataUtil.saveAndLog("mu_own", form);
        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals("Renamed", MetadataUtil.readFormMetadata("mu_own_id").getName().toString());
        assertTrue(StandIn.rows("select * from T_META_LOG where FMETAID = 'mu_own_id'").size() > 0);
        // A null form comes back as an unsuccessful save instead of an exception.
        assertEquals(Boolean.FALSE, MetadataUtil.saveAndLog("x", null).get("success"));
    }

    @Test
    void editableUntilASettingSaysOtherwise() {
        assertNull(MetadataUtil.checkEditable("mu_own_id", "mu_own"));
        // Each pair is one setting that alone must refuse editing; the loop resets after each, so
        // only one is in force at a time. An empty isv.id counts as well.
        String[][] refusals = {
                {"env.gray", "true"}, {"env.production", "true"}, {"env.deploying", "true"}, {"isv.id", ""},
                {"permission.denied", "4715a0df000000ac"}, {"lock.mu_own", "someone"}, {"lightext.mu_own_id", "true"}};
        for (String[] refusal : refusals) {
            TestForms.setting(refusal[0], refusal[1]);
            assertNotNull(MetadataUtil.checkEditable("mu_own_id", "mu_own"), refusal[0]);
            TestForms.resetSettings();
        }
        // Another developer's form is refused, with the advice to extend it.
        assertTrue(MetadataUtil.checkEditable("mu_other_id", "mu_other").contains("扩展"));
    }

    @Test
    void readableAndIsvMatchOnlyForTheOwner() {
        assertNull(MetadataUtil.checkReadable("mu_own"));
        assertNotNull(MetadataUtil.checkReadable("mu_other"));
        assertNull(MetadataUtil.checkFormIsvMatch("mu_own_id"));
        assertNotNull(MetadataUtil.checkFormIsvMatch("mu_other_id"));
        // A blank developer id makes even the own form unreadable.
        TestForms.setting("isv.id", " ");
        assertNotNull(MetadataUtil.checkReadable("mu_own"));
    }

    @Test
    void appChecks() {
        assertNull(MetadataUtil.checkAppCreatable());
        // With no app id, adding a form is allowed until the permission setting below denies it.
        assertNull(MetadataUtil.checkCanAddForm(null));
        // The app owned by otherisv can be neither written nor given a new form.
        assertNotNull(MetadataUtil.checkAppWritable("mu_app"));
        assertNotNull(MetadataUtil.checkCanAddForm("mu_app"));
        TestForms.setting("permission.denied", "47156aff000000ac");
        assertNotNull(MetadataUtil.checkCanAddForm(null));
        TestForms.setting("env.production", "true");
        // The production setting also refuses creating an app.
        assertNotNull(MetadataUtil.checkAppCreatable());
    }
}
