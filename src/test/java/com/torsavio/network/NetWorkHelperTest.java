/*
 * Sends real GET requests through NetWorkHelper to the backend that starts once for the class, and
 * waits for each reply to reach a shared callback. Each request carries its own flag, and the
 * callback stores the reply under that flag, so a test sends, waits for its flag, then reads the
 * reply. One test checks that a keyword with a space still finds its company; the other checks
 * that after several failed requests a later one still gets an answer.
 */
package com.torsavio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torsavio.Backend;
import com.torsavio.activity.User;
import com.torsavio.entity.HttpConstant;

/** The requests every screen sends: query values as typed, and the shared connections after refusals. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkHelperTest {

    /**
     * Written by the callback and polled by the waiting test, so a concurrent map lets both sides
     * use it safely.
     */
    private final Map<Integer, String> replies = new ConcurrentHashMap<Integer, String>();
    /**
     * A null result is stored as an empty string because ConcurrentHashMap rejects null values;
     * this way a failed request still marks its flag as answered.
     */
    private final MyNetCallBack callBack = (result, flag) -> replies.put(flag, result == null ? "" : result);

    @BeforeClass
    public static void start() throws Exception {
        Backend.restart();
    }

    @AfterClass
    public static void stop() throws Exception {
        Backend.stop();
    }

    private void get(String path, int flag, Map<String, String> map) throws Exception {
        NetWorkHelper.requestByGet(null, HttpConstant.IMAGE_URL + path, callBack, flag, map,
                (User) RuntimeEnvironment.getApplication(), false);
        // Returns only once a reply for this flag has arrived.
        Backend.waitFor(() -> replies.containsKey(flag));
    }

    @Test
    public void aKeywordWithASpaceReachesTheServer() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // The value holds a space and non-ASCII text, and exactly one company must match, so it
        // has to reach the server unchanged.
        map.put("keyName", "家纺 江苏");
        get("/mobile/api/company/recommend", 1, map);
        JSONArray found = new JSONArray(new JSONObject(replies.get(1)).getString("Result"));
        assertEquals(1, found.length());
        assertEquals("南通锦绣家纺有限公司", found.getJSONObject(0).getString("Name"));
    }

    @Test
    public void refusedRequestsLeaveConnectionsForLaterOnes() throws Exception {
        for (int i = 0; i < 3; i++) {
            get("/Content/missing.jpg", 10 + i, null);
            // A missing file gives an empty or null result, stored as the empty string.
            assertEquals("", replies.get(10 + i));
        }
        get("/mobile/api/company/recommend", 2, new HashMap<String, String>());
        // The ResultCode key shows a real JSON answer came back after the three failures.
        assertTrue(replies.get(2).contains("\"ResultCode\""));
    }
}
