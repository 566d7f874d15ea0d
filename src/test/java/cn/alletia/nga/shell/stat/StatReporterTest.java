/*
 * Runs StatReporter against a LogServer on a free local port and points ServerConfig.baseUrl at
 * it, so every report lands there; the tests then read back the JSON requests the server received.
 * Reports are sent off the test thread, so awaitRequests polls until the expected count has
 * arrived before asserting. The tests cover log formatting, batching, crash escaping, actions the
 * server forbids, actions blocked locally, and ApiClient's direct request path. Each test gets a
 * fresh server and reporter, and tearDown stops the server.
 */
package cn.alletia.nga.shell.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.alletia.nga.shell.core.net.ApiClient;
import cn.alletia.nga.shell.core.net.ApiResponse;
import cn.alletia.nga.shell.core.net.ServerConfig;
import cn.alletia.nga.shell.core.util.PrefsHelper;
import cn.alletia.nga.shell.server.LogServer;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

    private LogServer server;
    private Application app;
    private StatReporter reporter;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl reports the one it chose.
        server = new LogServer(0).start();
        // This is a static field, so it has to be set before the reporter sends anything.
        ServerConfig.baseUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        reporter = new StatReporter();
        // The app id given here is expected in both the data and the client part of every request.
        reporter.init(app, "app-7", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an ordered map from alternating keys and values; the expected strings assume the
     * entries keep the order given. An odd count would throw on the last key.
     */
    private static Map<String, String> log(String... keyValues) {
        Map<String, String> log = new LinkedHashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            log.put(keyValues[i], keyValues[i + 1]);
        }
        return log;
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, then asserts the exact count, so too
     * many requests fail the test as surely as too few.
     */
    private List<JSONObject> awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 200 && server.requests().size() < count; i++) {
            Thread.sleep(25);
        }
        assertEquals(count, server.requests().size());
        return server.requests();
    }

    /**
     * Pulls data.logs out of one request as plain strings.
     */
    private static List<String> logsOf(JSONObject request) throws Exception {
        JSONArray logs = request.getJSONObject("data").getJSONArray("logs");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < logs.length(); i++) {
            list.add(logs.getString(i));
        }
        return list;
    }

    @Test
    public void reportPostsTheFormattedLogWithAppIdAndClientInfo() throws Exception {
        // The entry with an empty value is expected to be dropped; the rest become key=value pairs
        // between backticks, e.g. `action=open`scene=main`.
        reporter.report(log("action", "open", "scene", "main", "empty", ""));

        JSONObject request = awaitRequests(1).get(0);
        assertEquals(Collections.singletonList("`action=open`scene=main`"), logsOf(request));
        assertEquals("app-7", request.getJSONObject("data").getString("appId"));
        JSONObject client = request.getJSONObject("client");
        assertEquals("app-7", client.getString("appId"));
        assertEquals(app.getPackageName(), client.getString("pkg"));
        assertEquals("1.0.0", client.getString("ver"));
        assertEquals("1.0.0", client.getString("sdkVer"));
        // Only the presence of android_id is checked, not its value.
        assertTrue(client.has("android_id"));
    }

    @Test
    public void reportsMadeInAQuickRowAllReachTheServer() throws Exception {
        List<String> sent = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            reporter.report(log("action", "tap" + i));
            sent.add("`action=tap" + i + "`");
        }
        awaitRequests(10);
        // Requests may arrive in any order, so the received logs are sorted; with single-digit
        // indices the sorted order tap0 to tap9 matches the send order.
        List<String> received = new ArrayList<String>(server.logs());
        Collections.sort(received);
        assertEquals(sent, received);
    }

    @Test
    public void reportBatchSendsTheEntriesInOneRequestAndReportCrashEscapesTheContent() throws Exception {
        // Null and empty maps in a batch are skipped, and the remaining entries go out in one
        // request in list order.
        reporter.reportBatch(Arrays.asList(log("action", "a1"), null, log(), log("action", "a2", "n", "1")));
        assertEquals(Arrays.asList("`action=a1`", "`action=a2`n=1`"), logsOf(awaitRequests(1).get(0)));

        // Crash text is escaped before sending: CRLF becomes <br> and the comma becomes a single
        // quote, and a ts field follows whose value varies, so only the prefix is checked.
        reporter.reportCrash("line1\r\nat x,y");
        String crash = logsOf(awaitRequests(2).get(1)).get(0);
        assertTrue(crash, crash.startsWith("`ct=techStat`action=catchCrash`content=line1<br>at x'y`ts="));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void actionsTheServerForbidsAreNotSentAgain() throws Exception {
        // The server refuses this action, and the reporter learns that from the reply
        // asynchronously.
        server.refuse("buyForbidden");
        reporter.report(log("action", "buyForbidden"));
        awaitRequests(1);
        // Reads the reporter's static forbidden set by reflection, then waits up to about five
        // seconds for the reply handling to add the action, so that the next reports see it.
        Field field = StatReporter.class.getDeclaredField("forbiddenActionSet");
        field.setAccessible(true);
        Set<String> forbidden = (Set<String>) field.get(null);
        for (int i = 0; i < 200 && !forbidden.contains("buyForbidden"); i++) {
            Thread.sleep(25);
        }

        // The single report and the forbidden batch entry are both dropped before sending; the
        // batch still goes out with only view.
        reporter.report(log("action", "buyForbidden"));
        reporter.reportBatch(Arrays.asList(log("action", "buyForbidden"), log("action", "view")));

        assertEquals(Collections.singletonList("`action=view`"), logsOf(awaitRequests(2).get(1)));
        // server.logs() holds only accepted logs, so the first, refused attempt is not in it.
        assertEquals(Collections.singletonList("`action=view`"), server.logs());
    }

    @Test
    public void locallyBlockedEmptyAndNullInputSendNothing() throws Exception {
        // A comma-separated list stored under shellLogConfig blocks those actions locally.
        PrefsHelper.putString("shellLogConfig", "hidden,secret");
        reporter.report(log("action", "hidden"));
        reporter.reportBatch(Arrays.asList(log("action", "secret"), null));
        reporter.report(null);
        reporter.report(log());
        reporter.reportBatch(null);
        reporter.reportBatch(Collections.<Map<String, String>>emptyList());
        reporter.report(log("action", "shown"));

        // Only the last report passes; null, empty and blocked input never reaches the server.
        List<JSONObject> requests = awaitRequests(1);
        // Waits a little longer so that a late extra request would still be caught.
        Thread.sleep(200);
        assertEquals(1, server.requests().size());
        assertEquals(Collections.singletonList("`action=shown`"), logsOf(requests.get(0)));
    }

    @Test
    public void apiClientRequestReturnsTheParsedReplyAndNullWhenTheServerIsDown() throws Exception {
        JSONObject data = new JSONObject().put("appId", "app-7").put("logs", new JSONArray().put("`action=sync`"));

        // ApiClient answers on the calling thread with the parsed ApiResponse, so no polling is
        // needed.
        ApiResponse response = (ApiResponse) ApiClient.getInstance().request(LogServer.API, data);
        assertNotNull(response);
        assertTrue(response.isSuccess());
        assertEquals(200, response.getResponseCode());
        assertEquals(Collections.singletonList("`action=sync`"), server.logs());

        // With the server stopped the connection fails, and request returns null instead of
        // throwing.
        server.stop();
        assertNull(ApiClient.getInstance().request(LogServer.API, data));
    }
}
