/*
 * Tests the version query over T_BAS_INDUSTRYVERSION, once through the console route with the
 * whole JSON answer compared and otherwise by calling ProductVersionApiController.query directly.
 * The first argument of query is the system code and the second is the domain list. The seed step
 * deletes the vt-prefixed rows before inserting vt_a and vt_b, so a rerun starts from the same two
 * rows. Rows and settings a test adds are removed in finally blocks.
 */
package kd.bos.designer.ai.webapi.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.standin.Console;
import kd.bos.standin.StandIn;

/**
 * The version query, through the console's OpenAPI routing as the host serves it.
 */
class ProductVersionApiControllerTest {

    private final Console console = new Console();

    @BeforeAll
    static void seed() {
        StandIn.update("delete from T_BAS_INDUSTRYVERSION where FPRODUCTNUMBER like 'vt%'");
        // vt_a's non-blank fourth value is reported as its version, while vt_b's fourth value is
        // blank and its third value is reported instead. vt_a's time has milliseconds, and the
        // answer drops them.
        StandIn.update("insert into T_BAS_INDUSTRYVERSION values ('vt_a','isv1','1.0','1.0.7','2024-06-01 10:00:00.123')");
        StandIn.update("insert into T_BAS_INDUSTRYVERSION values ('vt_b','isv1','2.0',' ','2024-06-02 10:00:00')");
    }

    @Test
    void domainsKeepRequestOrderAndDropDuplicatesAndMisses() {
        // The request lists vt_b, " vt_a" with a leading space, vt_b again, and vt_none. The
        // answer keeps the first-seen order, trims the space, drops the repeat and leaves out the
        // unknown domain.
        String answer = console.execute("GET /ai-meta/version/query?domains=vt_b,%20vt_a,vt_b,vt_none");
        assertEquals("{\"status\":true,\"errorCode\":\"0\",\"message\":null,\"data\":["
                + "{\"domain\":\"vt_b\",\"isv\":\"isv1\",\"version\":\"2.0\",\"upgradeTime\":\"2024-06-02 10:00:00\"},"
                + "{\"domain\":\"vt_a\",\"isv\":\"isv1\",\"version\":\"1.0.7\",\"upgradeTime\":\"2024-06-01 10:00:00\"}]}",
                answer);
    }

    @Test
    void systemCodeRoutesByPrefixAndRefusesUnknownCodes() {
        StandIn.update("insert into T_BAS_INDUSTRYVERSION values ('cosmic_vt','isv2','3.0',null,null)");
        try {
            // The code " COSMIC ", with spaces and in upper case, still selects the
            // cosmic_-prefixed domains and none of the vt_ rows.
            CustomApiResult<List<DomainVersionDTO>> cosmic = new ProductVersionApiController().query(" COSMIC ", null);
            assertTrue(cosmic.isStatus());
            assertTrue(cosmic.getData().stream().anyMatch(d -> "cosmic_vt".equals(d.getDomain())));
            assertTrue(cosmic.getData().stream().noneMatch(d -> d.getDomain().startsWith("vt_")));
        } finally {
            StandIn.update("delete from T_BAS_INDUSTRYVERSION where FPRODUCTNUMBER = 'cosmic_vt'");
        }
        // An unknown code gets its own error, and a blank code with a domain list of only blanks
        // and commas is a parameter error.
        assertEquals("SYSTEM_CODE_NOT_SUPPORTED", new ProductVersionApiController().query("galaxy_", null).getErrorCode());
        assertEquals("PARAM_ERROR", new ProductVersionApiController().query(" ", " , ,").getErrorCode());
    }

    @Test
    void domainsOverTheConfiguredLimitAreRefused() {
        // With the limit at 1, two distinct domains are refused, but "vt_a, vt_a" passes, so the
        // limit counts domains after trimming and removing duplicates.
        StandIn.update("merge into T_STANDIN_SETTING key (FKEY) values ('bos.version.maxdomainssize', '1')");
        try {
            assertEquals("PARAM_ERROR", new ProductVersionApiController().query(null, "vt_a,vt_b").getErrorCode());
            assertTrue(new ProductVersionApiController().query(null, "vt_a, vt_a").isStatus());
        } finally {
            StandIn.update("delete from T_STANDIN_SETTING where FKEY = 'bos.version.maxdomainssize'");
        }
    }
}
