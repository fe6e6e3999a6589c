/*
 * Exercises the app's start-up data and ApiClient against the backend at the urls of the bundled
 * meta. It covers the category and place lookups, a meta refresh on status 700, the Authorization
 * header, answer caching and cancelling by tag. call() queues a request, waits for the shared
 * delivered list to fill, and casts the first entry to JSONObject. A failure delivered as a
 * VolleyError therefore surfaces as ClassCastException.
 */
package ir.briravik.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.android.volley.VolleyError;
import ir.briravik.StandInTest;
import ir.briravik.auth.AuthManager;
import ir.briravik.c.field.FieldScope;
import ir.briravik.category.CategoryRepository;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.post.Category;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.Accounts;
import standin.Meta;
import standin.Posts;

/** The app's start and its JSON-RPC calls against the backend stand-in at the urls of the bundled meta. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest extends StandInTest {

    private final List<Object> delivered = new ArrayList<>();
    private final RequestCallback callback = new RequestCallback() {
        @Override public void onSuccess(ApiMethod method, Object response) { delivered.add(response); }
        @Override public void onFailure(ApiMethod method, VolleyError error) { delivered.add(error); }
        @Override public void onStringResponse(ApiMethod method, String response) { delivered.add("captcha:" + response); }
    };

    private JSONObject call(ApiMethod method, Object... params) {
        ApiClient.getInstance().enqueue(new JsonRpcRequest(method, callback, params));
        waitFor(() -> !delivered.isEmpty());
        return (JSONObject) delivered.remove(0);
    }

    @Test
    public void bundledMetaIsReadBackFromSqlite() {
        // Category 11 and place 1 come from the meta stored in SQLite at start-up, without any
        // request.
        Category cars = CategoryRepository.getInstance().findById(11);
        assertEquals("خودرو", cars.getName().toString());
        assertFalse(cars.getFields(FieldScope.INPUT).isEmpty());
        assertEquals("تهران", PlaceDataSource.getInstance().getPlaceById(1).getName());
    }

    @Test
    public void status700TakesTheNewerRemoteMeta() throws Exception {
        // Renames the first place in a copy of the current meta. publish returns the new meta's
        // version number.
        JSONObject meta = Meta.current();
        meta.getJSONArray("places").getJSONObject(0).put("name", "تهران بزرگ");
        int version = Meta.publish(meta);
        try {
            // Any call serves here. The test waits until local_meta_version in briravik.pref
            // equals the published version, showing the newer meta was stored.
            ApiClient.getInstance().enqueue(new JsonRpcRequest(ApiMethod.AUTHENTICATE_USER, callback, "09120000700"));
            waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE)
                    .getInt("local_meta_version", 0) == version);
            // The call that met status 700 itself ends in onFailure.
            assertTrue(delivered.get(0) instanceof VolleyError);
            assertEquals("تهران بزرگ", PlaceDataSource.getInstance().getPlaceById(1).getName());
            settle();
        } finally {
            Meta.retract();
        }
    }

    @Test
    public void signedInCallsCarryTheTokenUntilLogout() throws Exception {
        assertEquals(0, call(ApiMethod.AUTHENTICATE_USER, "09121234567").getInt("error"));
        JSONObject confirmed = call(ApiMethod.AUTHENTICATE_CONFIRM, Accounts.codeFor("09121234567"), "09121234567");
        AuthManager.authenticate(confirmed.getString("token"));
        // After authenticate(), buildHeaders adds "Basic " plus the token. After logout(), the
        // header is gone.
        assertEquals("Basic " + confirmed.getString("token"), ResponseHelper.buildHeaders().get("Authorization"));
        AuthManager.logout();
        assertFalse(ResponseHelper.buildHeaders().containsKey("Authorization"));
    }

    @Test
    public void answersAreCachedForTheirMethodsTtl() throws Exception {
        JSONObject post = Posts.add(new JSONObject().put("title", "دوچرخه").put("s", "P"));
        String token = post.getString("token");
        assertEquals("دوچرخه", call(ApiMethod.VIEW_POST, token).getString("title"));
        // MANAGE_POST with the post's mng_token succeeds while the post exists.
        assertEquals(0, call(ApiMethod.MANAGE_POST, post.getString("mng_token"), "", "").getInt("error"));
        Posts.remove(token);
        // The post was removed, yet VIEW_POST still returns its title, answered from the cache.
        assertEquals("دوچرخه", call(ApiMethod.VIEW_POST, token).getString("title"));
        // MANAGE_POST is asked again after removal and now gets 404, so its earlier answer was not
        // reused.
        assertEquals(404, call(ApiMethod.MANAGE_POST, post.getString("mng_token"), "", "").getInt("error"));
    }

    @Test
    public void requestsAreCancelledByTheTagsCallersKeep() {
        // This request's hashCode serves as one tag, and the AUTHENTICATE_CONFIRM method as
        // another. cancelAll with both drops both queued requests.
        JsonRpcRequest byHash = new JsonRpcRequest(ApiMethod.AUTHENTICATE_USER, callback, "09120000001");
        ApiClient.getInstance().enqueue(byHash);
        ApiClient.getInstance().enqueue(new JsonRpcRequest(ApiMethod.AUTHENTICATE_CONFIRM, callback, 1, "09120000001"));
        ApiClient.getInstance().cancelAll(byHash.hashCode(), ApiMethod.AUTHENTICATE_CONFIRM);
        ApiClient.getInstance().enqueue(new JsonRpcRequest(ApiMethod.AUTHENTICATE_USER, callback, "09120000002"));
        waitFor(() -> !delivered.isEmpty());
        settle();
        // Only the request queued after cancelAll delivers, so exactly one entry remains.
        assertEquals(1, delivered.size());
    }
}
