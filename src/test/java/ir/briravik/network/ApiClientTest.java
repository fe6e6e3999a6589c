/*
 * Checks how ApiClient sorts JSON-RPC answers among the RequestCallback methods, using a
 * MockWebServer as the backend. Before each test, the server's url is stored in briravik.pref
 * under the endpoint key of AUTHENTICATE_USER, so requests go there. call() queues one canned
 * reply and sends one request. It then checks the request's JSON-RPC body and drives the main
 * looper until the callback records something. All callbacks append to the shared delivered list,
 * so each call expects exactly one entry and removes it.
 */
package ir.briravik.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.android.volley.VolleyError;
import ir.briravik.d.request.JsonRpcRequest;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JSON-RPC calls go through ApiClient's Volley queue to the endpoint the meta stored in prefs. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends ir.briravik.StandInTest {

    private final MockWebServer server = new MockWebServer();
    private final List<Object> delivered = new ArrayList<>();

    private final RequestCallback callback = new RequestCallback() {
        @Override public void onSuccess(ApiMethod method, Object response) { delivered.add(response); }
        @Override public void onFailure(ApiMethod method, VolleyError error) { delivered.add(error); }
        @Override public void onStringResponse(ApiMethod method, String response) { delivered.add("captcha:" + response); }
    };

    @Before
    public void pointEndpointAtServer() throws Exception {
        server.start();
        // commit() writes synchronously, so the endpoint is in place before the first request
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).edit()
                .putString(ApiMethod.AUTHENTICATE_USER.endpoint, server.url("/auth/").toString()).commit();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private Object call(String phone, String reply) throws Exception {
        // The canned reply is queued before the request, so the server answers with it.
        server.enqueue(new MockResponse().setBody(reply));
        ApiClient.getInstance().enqueue(new JsonRpcRequest(ApiMethod.AUTHENTICATE_USER, callback, phone));
        // takeRequest() blocks until ApiClient's request arrives.
        RecordedRequest request = server.takeRequest();
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("2.0", body.getString("jsonrpc"));
        assertEquals("authenticate", body.getString("method"));
        assertEquals(phone, body.getJSONArray("params").getString(0));
        // Runs at most 500 rounds of idling the main looper and sleeping 10 ms, about five
        // seconds, so callbacks posted to the main thread can run.
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one callback may fire per request.
        assertEquals(1, delivered.size());
        return delivered.remove(0);
    }

    @Test
    public void resultObjectReachesTheCallback() throws Exception {
        Object result = call("0700111222", "{\"result\":{\"error\":0,\"token\":\"t1\"}}");
        assertEquals("t1", ((JSONObject) result).getString("token"));
    }

    @Test
    public void arrayResultIsWrappedAsList() throws Exception {
        // An array result arrives wrapped in an object under "list", and the top-level error 5 is
        // copied beside it.
        Object result = call("0700111333", "{\"result\":[1,2],\"error\":5}");
        assertEquals(2, ((JSONObject) result).getJSONArray("list").length());
        assertEquals(5, ((JSONObject) result).getInt("error"));
    }

    @Test
    public void error800AsksForCaptcha() throws Exception {
        // Error 800 goes to onStringResponse with the captcha_token, not to onSuccess.
        assertEquals("captcha:ct", call("0700111444", "{\"result\":{\"error\":800,\"captcha_token\":\"ct\"}}"));
    }

    @Test
    public void bodyWithoutResultFails() throws Exception {
        // A body without "result" ends in onFailure with a VolleyError.
        assertTrue(call("0700111555", "{\"error\":{}}") instanceof VolleyError);
    }
}
