package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's post lists (getPostList: POST_LIST, URGENT_POST_LIST, SEARCH_LIST),
 * category suggestions for a query (searchSuggestion) and search predictions
 * (getPredictionHtml). Every answer is computed from the posts in Posts, as submitted (category and
 * place ids under their levels, cat1.. and place2.., the field values under their keys, "time" in
 * ms), and from the categories of the newest meta. A filter is [key, operator, [values]] with the
 * operators of the app's FilterOperator; pages run from the newest post down, each next one after
 * the last_post_date of the one before.
 */
public final class Browse {

    static final int PAGE_SIZE = 24;

    private Browse() {
    }

    static void install() throws Exception {
        JsonRpc.method("getPostList", call -> postList(call.params.getJSONArray(0), call.params.optLong(1)));
        JsonRpc.method("searchSuggestion", call -> {
            JSONArray suggested = new JSONArray();
            for (Map.Entry<Integer, String> category : suggest(call.params.getJSONArray(0)).entrySet()) {
                suggested.put(new JSONObject().put("id", category.getKey()).put("name", category.getValue()));
            }
            return new JSONObject().put("suggested_cat", suggested);
        });
        JsonRpc.method("getPredictionHtml", call -> {
            JSONArray filters = call.params.getJSONArray(0);
            String query = text(filters, "query");
            JSONArray choices = new JSONArray();
            for (Integer id : suggest(filters).keySet()) {
                JSONArray indicator = new JSONArray().put(new JSONArray().put("query").put(0).put(new JSONArray().put(query)));
                List<JSONObject> path = path(id);
                for (JSONObject category : path) {
                    indicator.put(new JSONArray().put(category.getString("level")).put(0).put(new JSONArray().put(category.getInt("id"))));
                }
                String name = path.get(path.size() - 1).getString("name");
                choices.put(new JSONObject().put("list_indicator", indicator.toString()).put("display_text", query + " در " + name));
            }
            return new JSONObject().put("choices", choices);
        });
    }

    /** One page of the posts that pass every filter, older than lastPostDate (0: the newest). */
    static JSONObject postList(JSONArray filters, long lastPostDate) throws Exception {
        JSONArray page = new JSONArray();
        long last = 0;
        for (JSONObject post : matching(filters)) {
            long time = post.optLong("time");
            if ((lastPostDate == 0 || time < lastPostDate) && page.length() < PAGE_SIZE) {
                page.put(listItem(post));
                last = time;
            }
        }
        JSONObject result = new JSONObject().put("post_list", page);
        return page.length() == 0 ? result : result.put("last_post_date", last);
    }

    /** The published posts passing every filter, the newest first. */
    private static List<JSONObject> matching(JSONArray filters) throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : Posts.all()) {
            boolean passes = post.optString("s", "P").startsWith("P");
            for (int i = 0; i < filters.length() && passes; i++) {
                passes = passes(post, filters.getJSONArray(i));
            }
            if (passes) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return posts;
    }

    private static boolean passes(JSONObject post, JSONArray filter) throws Exception {
        String key = filter.getString(0);
        JSONArray values = filter.getJSONArray(2);
        if (key.equals("query")) {
            String text = (post.optString("title") + " " + post.optString("desc")).toLowerCase();
            for (String word : (values.isNull(0) ? "" : values.getString(0)).toLowerCase().trim().split("\\s+")) {
                if (!text.contains(word)) {
                    return false;
                }
            }
            return true;
        }
        Object value = post.opt(key);
        if (key.equals("promotions")) {
            value = post.optInt("p") == 1 || post.optInt("p") == 3 ? 1 : 0;
        } else if (key.equals("image_count")) {
            value = post.optInt("ic", pictures(post));
        } else if (key.equals("video_count")) {
            value = post.optString("video").isEmpty() ? 0 : 1;
        }
        if (value == null || value.toString().isEmpty()) {
            return false;
        }
        switch (filter.getInt(1)) {
            case 1: // RANGE [min, max]
                return compare(value, values.get(0)) >= 0 && compare(value, values.get(1)) <= 0;
            case 2: // LT
                return compare(value, values.get(0)) < 0;
            case 3: // LTE
                return compare(value, values.get(0)) <= 0;
            case 4: // GT
                return compare(value, values.get(0)) > 0;
            case 5: // GTE
                return compare(value, values.get(0)) >= 0;
            case 7: // BINARY_AND
                return (Long.parseLong(value.toString()) & values.getLong(0)) != 0;
            default: // EQUAL, IN, IN_NEAR_PLACE: one of the values
                for (int i = 0; i < values.length(); i++) {
                    if (compare(value, values.get(i)) == 0) {
                        return true;
                    }
                }
                return false;
        }
    }

    private static int compare(Object a, Object b) {
        try {
            return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareTo(b.toString());
        }
    }

    private static int pictures(JSONObject post) {
        int count = 0;
        while (post.has("picture" + count)) {
            count++;
        }
        return count;
    }

    /** A post as a list shows it: token, title, age in seconds (d), state, type, categories, places, field values. */
    static JSONObject listItem(JSONObject post) throws Exception {
        JSONObject item = new JSONObject().put("token", post.getString("token")).put("title", post.optString("title"))
                .put("d", Math.max(0, (System.currentTimeMillis() - post.optLong("time")) / 1000)).put("s", post.optString("s", "P"))
                .put("p", post.optInt("p")).put("p2", post.optInt("place2")).put("ce", post.optBoolean("chat_enabled"));
        for (java.util.Iterator<String> keys = post.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.matches("v\\d\\d|c|ic")) {
                item.put(key, post.get(key));
            } else if (key.matches("(cat|place)[1-4]")) {
                item.put(key.substring(0, 1) + key.substring(key.length() - 1), post.optInt(key));
            }
        }
        return item;
    }

    private static String text(JSONArray filters, String key) throws Exception {
        for (int i = 0; i < filters.length(); i++) {
            if (filters.getJSONArray(i).getString(0).equals(key)) {
                JSONArray values = filters.getJSONArray(i).getJSONArray(2);
                return values.isNull(0) ? "" : values.getString(0);
            }
        }
        return "";
    }

    /**
     * The categories for a query in a city: the most specific categories of the matching posts,
     * the most posts first, then the categories whose name holds the query; by id, with the name.
     */
    private static Map<Integer, String> suggest(JSONArray filters) throws Exception {
        String query = text(filters, "query").trim();
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        if (!query.isEmpty()) {
            for (JSONObject post : matching(filters)) {
                for (int level = 4; level > 0; level--) {
                    if (post.has("cat" + level)) {
                        counts.merge(post.optInt("cat" + level), 1, Integer::sum);
                        break;
                    }
                }
            }
        }
        List<Integer> ids = new ArrayList<>(counts.keySet());
        ids.sort((a, b) -> counts.get(b) - counts.get(a));
        JSONArray categories = Meta.current().getJSONArray("categories");
        for (int i = 0; i < categories.length() && !query.isEmpty(); i++) {
            JSONObject category = categories.getJSONObject(i);
            if (category.getInt("id") != 0 && category.optString("name").contains(query) && !ids.contains(category.getInt("id"))) {
                ids.add(category.getInt("id"));
            }
        }
        Map<Integer, String> suggested = new LinkedHashMap<>();
        for (Integer id : ids) {
            List<JSONObject> path = path(id);
            if (!path.isEmpty()) {
                suggested.put(id, path.get(path.size() - 1).getString("name"));
            }
        }
        return suggested;
    }

    /** The categories from the top level down to the one with id, or none if the meta lacks it. */
    private static List<JSONObject> path(int id) throws Exception {
        JSONArray categories = Meta.current().getJSONArray("categories");
        List<JSONObject> path = new ArrayList<>();
        for (int i = 0; i < categories.length() && id != 0; i++) {
            JSONObject category = categories.getJSONObject(i);
            if (category.getInt("id") == id) {
                path.add(0, category);
                id = category.getInt("parent_id");
                i = -1;
            }
        }
        return path;
    }
}
