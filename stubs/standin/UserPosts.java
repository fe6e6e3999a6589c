package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's lists of a user's own posts and its checks of stored post tokens
 * answered from the shared post store: getUserPostList (the signed-in user's posts,
 * with their management tokens; 403 without a session), getInvalidTokens (the given tokens of
 * posts that are gone or no longer published) and getPostBatch (the published posts of the given
 * tokens).
 */
public final class UserPosts {

    private UserPosts() {
    }

    static void install() throws Exception {
        JsonRpc.method("getUserPostList", call -> {
            if (call.user == null) {
                return JsonRpc.error(403);
            }
            JSONArray list = new JSONArray();
            for (JSONObject post : Posts.all()) {
                if (call.user.equals(post.optString("owner"))) {
                    list.put(shown(post, true));
                }
            }
            return JsonRpc.error(0).put("post_list", list);
        });
        JsonRpc.method("getInvalidTokens", call -> {
            JSONArray tokens = call.params.getJSONArray(0);
            JSONArray invalid = new JSONArray();
            for (int i = 0; i < tokens.length(); i++) {
                if (published(tokens.getString(i)) == null) {
                    invalid.put(tokens.getString(i));
                }
            }
            return invalid;
        });
        JsonRpc.method("getPostBatch", call -> {
            JSONArray tokens = call.params.getJSONArray(0);
            JSONArray list = new JSONArray();
            for (int i = 0; i < tokens.length(); i++) {
                JSONObject post = published(tokens.getString(i));
                if (post != null) {
                    list.put(shown(post, false));
                }
            }
            return JsonRpc.error(0).put("post_list", list);
        });
    }

    /** The post of token if the store holds it in the published state ("s" P), else null. */
    private static JSONObject published(String token) {
        JSONObject post = Posts.get(token);
        return post != null && post.optString("s", "P").equals("P") ? post : null;
    }

    /** A copy of post as a list shows it: without its owner, and to others without its management token. */
    private static JSONObject shown(JSONObject post, boolean toOwner) throws Exception {
        JSONObject copy = new JSONObject(post.toString());
        copy.remove("owner");
        if (post.has("time")) {
            // A submitted post keeps when it was sent ("time", ms); a list shows its age in seconds.
            copy.put("d", (System.currentTimeMillis() - post.getLong("time")) / 1000);
        }
        if (!toOwner) {
            copy.remove("mng_token");
        }
        return copy;
    }
}
