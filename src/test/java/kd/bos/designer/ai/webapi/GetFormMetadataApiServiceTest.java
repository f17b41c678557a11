/*
 * Calls the form endpoints as GET strings through Console, against the bill fm_bill that
 * @BeforeAll saves under kdtest. The data helper asserts that status is true before returning the
 * data string, so callers only check its content. Failure codes here are the strings "400" and
 * "500".
 */
package kd.bos.designer.ai.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.designer.TestForms;
import kd.bos.standin.Console;

/**
 * The form endpoints, through the console's OpenAPI routing.
 */
class GetFormMetadataApiServiceTest {

    private final Console console = new Console();

    @BeforeAll
    static void form() {
        TestForms.saveBill("fm_bill", "kdtest");
    }

    private JSONObject get(String path) {
        return JSON.parseObject(console.execute("GET " + path));
    }

    private String data(String path) {
        JSONObject answer = get(path);
        assertTrue(answer.getBooleanValue("status"), answer.toJSONString());
        return answer.getString("data");
    }

    @Test
    void formConfigAndControls() {
        // The %20 on both sides of the id is a space, and the lookup still finds fm_bill, so the
        // id is trimmed before use.
        assertTrue(data("/ai-meta/getFormConfig?formId=%20fm_bill%20").contains("BillFormModel"));
        assertTrue(data("/ai-meta/getControl?formId=fm_bill").contains("billno"));
    }

    @Test
    void runtimeMetadataAsXml() {
        String xml = data("/ai-meta/getFormMetadata?formId=fm_bill");
        assertTrue(xml.startsWith("<") && xml.contains("billno"), xml);
        // An unknown form on this endpoint gives errorCode "500", whereas getListMeta below
        // answers success with empty data.
        assertEquals("500", get("/ai-meta/getFormMetadata?formId=nothing").getString("errorCode"));
    }

    @Test
    void listConfigAndListMeta() {
        assertTrue(data("/ai-meta/getListFormConfig?formId=fm_bill").contains("_BillList_"));
        assertTrue(data("/ai-meta/getListMeta?formId=fm_bill").contains("listcol_billno"));
        assertEquals("", data("/ai-meta/getListMeta?formId=nothing"));
    }

    @Test
    void blankOrOverlongIdsAreRefused() {
        // Blank and overlong ids get "400" here, not the PARAM_ERROR of the entity endpoints.
        assertEquals("400", get("/ai-meta/getControl?formId=%20").getString("errorCode"));
        assertEquals("400", get("/ai-meta/getListFormConfig?formId=" + "x".repeat(37)).getString("errorCode"));
    }
}
