/*
 * Calls the entity endpoints as GET strings through Console and parses each JSON answer with
 * fastjson. The @BeforeAll step saves the bill et_bill under ISV kdtest, and every success case
 * and the getIsv answer depend on it. The checks cover the entity type with and without cache, one
 * operation versus all of them, the ISV lookup, and the codes of refusals.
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
 * The entity endpoints, through the console's OpenAPI routing.
 */
class GetEntityTypeApiServiceTest {

    private final Console console = new Console();

    @BeforeAll
    static void form() {
        TestForms.saveBill("et_bill", "kdtest");
    }

    private JSONObject get(String path) {
        return JSON.parseObject(console.execute("GET " + path));
    }

    @Test
    void entityTypeCachedAndNot() {
        // The first pass uses the default, with an empty suffix, and the second adds cache=false;
        // both must succeed and include billno.
        for (String cache : new String[]{"", "&cache=false"}) {
            JSONObject answer = get("/ai-meta/getEntityType?entityId=et_bill" + cache);
            assertTrue(answer.getBooleanValue("status"), answer.toJSONString());
            // The data value is itself a JSON string, so it is parsed a second time.
            JSONObject entity = JSON.parseObject(answer.getString("data"));
            assertTrue(entity.toJSONString().contains("billno"), entity.toJSONString());
        }
    }

    @Test
    void operationsOneOrAll() {
        JSONObject one = get("/ai-meta/getEntityOperate?entityId=et_bill&operKey=save&cache=false");
        assertTrue(one.getString("data").contains("\"save\""), one.toJSONString());
        JSONObject all = get("/ai-meta/getEntityOperate?entityId=et_bill");
        assertTrue(all.getString("data").contains("save"), all.toJSONString());
    }

    @Test
    void isvOfAForm() {
        assertEquals("kdtest", get("/ai-meta/getIsv?formNumber=et_bill").getString("data"));
        // An unknown form number gives null data, not an error.
        assertEquals(null, get("/ai-meta/getIsv?formNumber=nothing").getString("data"));
    }

    @Test
    void refusals() {
        // A 37-character id and a number that decodes to a single space are both refused as
        // PARAM_ERROR.
        assertEquals("PARAM_ERROR", get("/ai-meta/getEntityType?entityId=" + "x".repeat(37)).getString("errorCode"));
        assertEquals("PARAM_ERROR", get("/ai-meta/getIsv?formNumber=%20").getString("errorCode"));
        // An unknown entity carries the host's own error code.
        assertEquals("META_NOT_FOUND", get("/ai-meta/getEntityType?entityId=nothing").getString("errorCode"));
    }
}
