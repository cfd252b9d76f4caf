/*
 * Calls HttpClient directly against the test server after a login, and checks what comes back. One
 * callback stores the parsed JSON answer on success and sets a flag in onFinish; each test waits
 * on that flag, then reads the answer. The second test shows that a refused request still reaches
 * onSuccess with an error code, and that a network failure skips onSuccess yet still calls
 * onFinish.
 */
package com.calleto.androidgzz;

import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpClientTest extends AppTestCase {

    /**
     * Shared by every callback from callBack(); the second test resets both before reusing them.
     */
    private JsonObject answer;
    private boolean finished;

    private HttpClient.HttpCallBack callBack() {
        return new HttpClient.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Set only on success, so answer keeps its old value, or null after a reset, when
                // the request fails.
                answer = GsonUtils.structureGson(result);
            }

            @Override
            public void onFinish() {
                finished = true;
            }
        };
    }

    @Test
    public void listRequestWithTheLoginTokenComesBackFilteredAndPaged() {
        MainActivity main = login("13800000001", "abc123");
        Map<String, Object> map = new HashMap<>();
        // Page 2 with a page size of 2 must return one or two rows, each with state 0, and report
        // at least two pages; pageSize is sent as a string while the other values are numbers.
        map.put("curPage", 2);
        map.put("pageSize", "2");
        map.put("state", 0);
        HttpClient.obtain(main, "http://api.example/gzzapp/user/userInfo/findUserList", map, callBack()).sendGet();
        waitFor(() -> finished);
        assertEquals("0", answer.get("code").getAsString());
        assertEquals(2, answer.get("curPage").getAsInt());
        assertTrue(answer.get("totalPage").getAsInt() >= 2);
        assertTrue(answer.getAsJsonArray("data").size() > 0 && answer.getAsJsonArray("data").size() <= 2);
        for (JsonElement admin : answer.getAsJsonArray("data")) {
            assertEquals("0", admin.getAsJsonObject().get("state").getAsString());
        }
    }

    @Test
    public void requestsWithoutTokenAreRefusedAndFailuresStillFinish() {
        MainActivity main = login("13800000001", "abc123");
        // sendNomarlPost sends no token: the server refuses
        HttpClient.obtain(main, "http://api.example/gzzapp/user/userInfo/resetUserPassword", new HashMap<>(), callBack()).sendNomarlPost();
        waitFor(() -> finished);
        // The server answered, so onSuccess ran; code "1" is the refusal.
        assertEquals("1", answer.get("code").getAsString());

        // no server: the network error toast, and onFinish still runs
        finished = false;
        answer = null;
        server.stop();
        HttpClient.obtain(main, "http://api.example/gzzapp/user/userInfo/roles", null, callBack()).sendGet();
        waitFor(() -> finished);
        waitForToast(main.getString(R.string.erro_net));
        // With no response, onSuccess never ran, so answer is still the null it was reset to.
        assertEquals(null, answer);
    }
}
