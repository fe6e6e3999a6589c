package ir.briravik.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ir.briravik.StandInTest;
import ir.briravik.d.request.JsonRpcRequest;
import java.util.ArrayList;
import java.util.List;
import com.android.volley.VolleyError;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Accounts;

/** JSON-RPC calls reach the backend stand-in at the urls of the bundled meta. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest extends StandInTest {

    private final List<Object> delivered = new ArrayList<>();
    private final RequestCallback callback = new RequestCallback() {
        @Override public void onSuccess(ApiMethod method, Object response) { delivered.add(response); }
        @Override public void onFailure(ApiMethod method, VolleyError error) { delivered.add(error); }
        @Override public void onStringResponse(ApiMethod method, String response) { delivered.add("captcha:" + response); }
    };

    @Test
    public void signInCodeIsIssuedAndConfirmed() throws Exception {
        ApiClient.getInstance().enqueue(new JsonRpcRequest(ApiMethod.AUTHENTICATE_USER, callback, "09121234567"));
        waitFor(() -> !delivered.isEmpty());
        assertEquals(0, ((JSONObject) delivered.remove(0)).getInt("error"));
        Integer code = Accounts.codeFor("09121234567");
        assertNotNull(code);
        ApiClient.getInstance().enqueue(new JsonRpcRequest(ApiMethod.AUTHENTICATE_CONFIRM, callback, code, "09121234567"));
        waitFor(() -> !delivered.isEmpty());
        assertEquals(0, ((JSONObject) delivered.get(0)).getInt("error"));
    }
}
