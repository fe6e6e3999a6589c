package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's business cards (JSONRPC_BUSINESS_CARD and its post list): the card
 * schema (the fields of the app's bundled res/raw/latest_business), the cards users submit, checked
 * field by field, each kept under its slug with its owner's phone; viewing a card, its contact
 * group (the phone and email fields), a user's own cards, and the posts that name a card in
 * business_card__slug (the public list, and its owner's list with every state).
 */
public final class Business {

    private static final int PAGE_SIZE = 24;
    private static JSONArray schema;
    /** Each card's field values by field name, under its slug. */
    private static final Map<String, JSONObject> cards = new LinkedHashMap<>();
    private static final Map<String, String> owners = new LinkedHashMap<>();

    private Business() {
    }

    static void install() throws Exception {
        String bundled = new String(Files.readAllBytes(Paths.get("src/main/res/raw/latest_business")), StandardCharsets.UTF_8);
        schema = new JSONObject(bundled).getJSONObject("business_card").getJSONArray("fields");
        JsonRpc.method("manageBusinessCard", call -> {
            String slug = slugOf(call.params);
            if (call.user == null || !slug.isEmpty() && !call.user.equals(ownerOf(slug))) {
                return JsonRpc.error(403);
            }
            return JsonRpc.error(0).put("business_card", card(slug.isEmpty() ? null : slug, false));
        });
        JsonRpc.method("submitBusinessCard", call -> submit(call.user, slugOf(call.params), call.params.getJSONObject(1)));
        JsonRpc.method("getBusinessCard", call -> {
            JSONObject card = card(call.params.getString(0), false);
            return card == null ? JsonRpc.error(404) : JsonRpc.error(0).put("business_card", card);
        });
        JsonRpc.method("getBusinessCardGroup", call -> {
            JSONObject card = card(call.params.getString(0), "communication".equals(call.params.optString(1)));
            return card == null ? JsonRpc.error(404) : JsonRpc.error(0).put("business_card", card);
        });
        JsonRpc.method("getMyBusinessCards", call -> {
            if (call.user == null) {
                return JsonRpc.error(403);
            }
            JSONArray mine = new JSONArray();
            for (String slug : slugsOf(call.user)) {
                mine.put(card(slug, false));
            }
            return JsonRpc.error(0).put("business_cards", mine);
        });
        JsonRpc.method("getPostsOfBusinessCard", call -> posts(call.params.getString(0), call.params.optLong(1), true));
        JsonRpc.method("getManagePostsOfBusinessCard", call -> {
            String slug = call.params.getString(0);
            if (call.user == null || !call.user.equals(ownerOf(slug))) {
                return JsonRpc.error(403);
            }
            return posts(slug, call.params.optLong(1), false);
        });
    }

    /** The card's JSON (schema fields with their values and its state), null if there is none; without slug the empty form. */
    private static synchronized JSONObject card(String slug, boolean communicationOnly) throws Exception {
        JSONObject values = slug == null ? new JSONObject() : cards.get(slug);
        if (values == null) {
            return null;
        }
        JSONArray fields = new JSONArray();
        for (int i = 0; i < schema.length(); i++) {
            JSONObject field = new JSONObject(schema.getJSONObject(i).toString());
            String presentation = field.getJSONObject("attributes").getString("presentation");
            if (communicationOnly && !presentation.equals("phone") && !presentation.equals("email")) {
                continue;
            }
            if (slug != null) {
                Object empty = max(field) > 1 ? new JSONArray() : "";
                field.put("value", values.has(field.getString("name")) ? values.get(field.getString("name")) : empty);
            }
            fields.put(field);
        }
        String owner = slug == null ? null : owners.get(slug);
        return new JSONObject().put("fields", fields).put("state", new JSONObject().put("color", "212121")
                .put("background_color", "ffffff").put("message", "").put("can_submit_post", owner != null));
    }

    /** Checks every field of values; stores the card (new, or the caller's own one under slug) or answers 400 with the errors. */
    private static synchronized JSONObject submit(String user, String slug, JSONObject values) throws Exception {
        if (user == null || !slug.isEmpty() && !user.equals(ownerOf(slug))) {
            return JsonRpc.error(403);
        }
        boolean isNew = slug.isEmpty();
        JSONObject stored = isNew ? new JSONObject() : new JSONObject(cards.get(slug).toString());
        JSONObject errors = new JSONObject();
        for (int i = 0; i < schema.length(); i++) {
            JSONObject field = schema.getJSONObject(i);
            String name = field.getString("name");
            if (!values.has(name) && field.getJSONObject("attributes").getString("type").equals("file")) {
                continue; // photos not sent again stay as they are
            }
            String error = check(field, values.opt(name), stored);
            if (error != null) {
                errors.put(name, max(field) > 1 ? new JSONArray().put(new JSONArray().put(String.valueOf(values.opt(name))).put(error))
                        : new JSONArray().put(error));
            }
        }
        if (isNew && cards.containsKey(stored.optString("slug")) && !errors.has("slug")) {
            errors.put("slug", new JSONArray().put("این نشانی پیش‌تر گرفته شده است."));
        }
        if (errors.length() > 0) {
            return JsonRpc.error(400).put("fields", errors);
        }
        if (isNew) {
            slug = stored.getString("slug");
            owners.put(slug, user);
        }
        stored.put("slug", slug);
        cards.put(slug, stored);
        return JsonRpc.error(0).put("message", isNew ? "کارت کسب‌وکار شما ثبت شد." : "تغییرات کارت ثبت شد.");
    }

    /** Checks one field's sent value against its schema and puts it into stored; returns the error message, or null. */
    private static String check(JSONObject field, Object value, JSONObject stored) throws Exception {
        JSONObject attributes = field.getJSONObject("attributes");
        String name = field.getString("name");
        String presentation = attributes.getString("presentation");
        // A position [lat, lng] is one value; so are the choices of a multi-choice field.
        boolean whole = presentation.equals("map") || presentation.equals("multi_choice");
        List<String> items = new ArrayList<>();
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value == null ? "" : value);
        for (int i = 0; i < array.length(); i++) {
            if (!array.isNull(i) && !array.get(i).toString().trim().isEmpty()) {
                items.add(array.get(i).toString().trim());
            }
        }
        if (items.size() < attributes.getJSONArray("instance_count").getInt(0)) {
            return "«" + field.getString("display_name") + "» را پر کنید.";
        }
        if (!whole && items.size() > Math.max(1, max(field))) {
            return "بیش از " + max(field) + " مورد پذیرفته نیست.";
        }
        JSONArray validators = field.optJSONArray("validators");
        for (int v = 0; validators != null && v < validators.length(); v++) {
            for (String item : items) {
                if (validators.getJSONObject(v).getString("type").equals("regex")
                        && !item.matches(validators.getJSONObject(v).getString("value"))) {
                    return validators.getJSONObject(v).getString("message");
                }
            }
        }
        Object kept;
        switch (presentation) {
            case "single_choice":
                kept = items.isEmpty() ? JSONObject.NULL : choice(attributes, items.get(0));
                if (kept == null) {
                    return "گزینه‌ی نادرست.";
                }
                break;
            case "multi_choice":
                JSONArray chosen = new JSONArray();
                for (String item : items) {
                    if (choice(attributes, item) == null) {
                        return "گزینه‌ی نادرست.";
                    }
                    chosen.put(item);
                }
                kept = chosen;
                break;
            case "map":
                kept = value instanceof JSONArray && array.length() == 2 ? array : JSONObject.NULL;
                break;
            case "integer":
            case "decimal":
            case "radio":
                if (!items.isEmpty() && !items.get(0).matches("-?[0-9]+(\\.[0-9]+)?")) {
                    return "عدد وارد کنید.";
                }
                kept = items.isEmpty() ? "" : items.get(0);
                break;
            default:
                kept = max(field) > 1 ? new JSONArray(items) : items.isEmpty() ? "" : items.get(0);
        }
        stored.put(name, kept);
        return null;
    }

    /** The choice {text, value} of the field whose value is given, or null. */
    private static JSONObject choice(JSONObject attributes, String value) throws Exception {
        JSONArray choices = attributes.getJSONArray("choices");
        for (int i = 0; i < choices.length(); i++) {
            if (choices.getJSONObject(i).getString("value").equals(value)) {
                return choices.getJSONObject(i);
            }
        }
        return null;
    }

    /** The slug the first param names; "" for none (a new card). */
    private static String slugOf(JSONArray params) {
        return params.isNull(0) ? "" : params.optString(0);
    }

    private static int max(JSONObject field) throws Exception {
        return field.getJSONObject("attributes").getJSONArray("instance_count").getInt(1);
    }

    private static synchronized String ownerOf(String slug) {
        return owners.get(slug);
    }

    private static synchronized List<String> slugsOf(String user) {
        List<String> slugs = new ArrayList<>();
        for (Map.Entry<String, String> owner : owners.entrySet()) {
            if (owner.getValue().equals(user)) {
                slugs.add(owner.getKey());
            }
        }
        return slugs;
    }

    /**
     * The posts naming the card, the newest first, a page after the cursor (the count already
     * sent); the public list holds the published ones only, each as a post list shows it.
     */
    private static JSONObject posts(String slug, long cursor, boolean publishedOnly) throws Exception {
        JSONArray page = new JSONArray();
        int index = 0;
        for (JSONObject post : Posts.all()) {
            String state = post.optString("s", "P");
            if (!slug.equals(post.optString("business_card__slug")) || publishedOnly && !state.startsWith("P")) {
                continue;
            }
            if (index++ >= cursor && page.length() < PAGE_SIZE) {
                JSONObject item = new JSONObject(post.toString()).put("s", state).put("p", post.optInt("p")).put("p2", post.optInt("p2"));
                long created = post.optLong("time", System.currentTimeMillis()) / 1000;
                page.put(publishedOnly ? Browse.listItem(post) : item.put("d", post.optInt("d", (int) (System.currentTimeMillis() / 1000 - created))));
            }
        }
        return JsonRpc.error(0).put("post_list", page).put("last_post_date", cursor + page.length());
    }
}
