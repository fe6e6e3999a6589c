package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

/**
 * Stand-in for the backend's post store, shared by its JSON-RPC areas: each post as the server
 * holds it, under its token, with its management token (mng_token) and the phone of its owner.
 */
public final class Posts {

    private static final Map<String, JSONObject> byToken = new LinkedHashMap<>();
    private static long lastTime;

    private Posts() {
    }

    /** Stores post under a new token and management token and with its time (ms, each later than the last) unless it has them; returns it. */
    public static synchronized JSONObject add(JSONObject post) throws Exception {
        if (!post.has("time")) {
            post.put("time", lastTime = Math.max(lastTime + 1, System.currentTimeMillis()));
        }
        if (!post.has("token")) {
            post.put("token", UUID.randomUUID().toString().substring(0, 8));
        }
        if (!post.has("mng_token")) {
            post.put("mng_token", UUID.randomUUID().toString());
        }
        byToken.put(post.getString("token"), post);
        return post;
    }

    public static synchronized JSONObject get(String token) {
        return byToken.get(token);
    }

    public static synchronized JSONObject byManageToken(String mngToken) {
        for (JSONObject post : byToken.values()) {
            if (post.optString("mng_token").equals(mngToken)) {
                return post;
            }
        }
        return null;
    }

    public static synchronized void remove(String token) {
        byToken.remove(token);
    }

    /** Every post, the newest first. */
    public static synchronized List<JSONObject> all() {
        List<JSONObject> list = new ArrayList<>(byToken.values());
        java.util.Collections.reverse(list);
        return list;
    }
}
