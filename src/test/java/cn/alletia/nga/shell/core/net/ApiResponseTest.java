/*
 * Checks under Robolectric how ApiResponse.parse turns an HTTP status and a raw body into success,
 * state and data. Each test feeds a status and JSON text through the parse helper and asserts what
 * the getters report.
 */
package cn.alletia.nga.shell.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {

    private static ApiResponse parse(int code, String body) {
        // A null body stays null, so the missing-body case reaches parse unchanged.
        return ApiResponse.parse(code, body == null ? null : body.getBytes());
    }

    @Test
    public void aStatusOtherThan200IsAConnectionError() {
        // The body's own success code is ignored: the 503 becomes the state code and no data is
        // kept.
        ApiResponse response = parse(503, "{\"state\":{\"code\":2000000,\"msg\":\"ok\"}}");
        assertFalse(response.isSuccess());
        assertEquals(503, response.getResponseCode());
        assertEquals(503, response.getState().getCode());
        assertNull(response.getData());
    }

    @Test
    public void theStateCodeDecidesSuccessAndDataMustBeAnObject() {
        ApiResponse ok = parse(200, "{\"state\":{\"code\":2000000,\"msg\":\"ok\"},\"data\":{\"n\":3}}");
        assertTrue(ok.isSuccess());
        assertEquals(3, ok.getLong("n"));

        // A refusing state still keeps its data, here a list of forbidden actions.
        ApiResponse refused = parse(200, "{\"state\":{\"code\":50000012,\"msg\":\"no\"},"
                + "\"data\":{\"forbiddenActions\":[\"a\"]}}");
        assertFalse(refused.isSuccess());
        assertEquals(50000012, refused.getState().getCode());
        assertEquals("a", refused.getData().optJSONArray("forbiddenActions").optString(0));

        // Data that is a JSON array rather than an object is reported as null.
        assertNull(parse(200, "{\"state\":{\"code\":2000000,\"msg\":\"ok\"},\"data\":[1]}").getData());
    }

    @Test
    public void aBodyWithoutStateIsASuccessWithTheWholeBodyAsData() {
        // The ad field holds JSON text, yet getJsonObject returns it as an object with id 5; with
        // no state the default code 2000000 is used.
        ApiResponse response = parse(200, "{\"ad\":\"{\\\"id\\\":5}\"}");
        assertTrue(response.isSuccess());
        assertEquals(2000000, response.getState().getCode());
        assertEquals(5, response.getJsonObject("ad").optInt("id"));
        assertNull(response.getJsonObject("missing"));
    }

    @Test
    public void malformedOrMissingBodiesFailWithTheHttpCodeAsState() {
        // A state without msg counts as malformed: the result is a failure, with HTTP 200 as its
        // code.
        ApiResponse noMsg = parse(200, "{\"state\":{\"code\":2000000}}");
        assertFalse(noMsg.isSuccess());
        assertEquals(200, noMsg.getState().getCode());
        assertTrue(noMsg.getState().toString().contains("wrong data format"));

        ApiResponse noBody = parse(200, null);
        assertFalse(noBody.isSuccess());
        assertTrue(noBody.getState().toString().contains("unknown network exception"));
    }
}
