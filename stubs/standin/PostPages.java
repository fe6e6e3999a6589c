package standin;

import com.android.vending.billing.UnpaidBillingService;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's pages of one post: the public view (getPost; published posts only,
 * others are 404; the seller's phone and email only through contact) and contact (getContact),
 * reports (getReportReasons, reportPost), the captcha guard at GUARD_CAPTCHA_GATEWAY (error 800 once
 * a client asks for more than viewsBeforeCaptcha views or contacts a minute), the owner's view by
 * management token (getUserPost with views, plans and orders), deleting (archivePost, the reason kept
 * with the removed post), ownership check (validatePost), Bazaar
 * payments (registerBazaarPayment, checked against the purchase the Bazaar stand-in signed), gift
 * codes (redeemGiftCode). Posts are those of the shared store, Posts; a post carries the keys the
 * app reads (title, desc, c1.., p2.., v01.., phone, email, lat, lon, ic, video, ce, he), its state s
 * (P when absent), the time it was sent ("time", ms), its "owner" phone and its uploaded "photos"
 * (Base64), which Submissions serves at the image templates, as it serves the video host.
 */
public final class PostPages {

    /** Views and contacts a client may ask for in a minute before the guard asks for a captcha. */
    public static int viewsBeforeCaptcha = 60;

    private static final String BASE = "http://localhost:8080/";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, long[]> views = new HashMap<>();
    private static final Map<String, int[]> challenges = new HashMap<>();
    private static final Map<String, String> challenged = new HashMap<>();
    private static final Map<String, Long> passed = new HashMap<>();
    private static final Map<String, Long> giftCodes = new HashMap<>();
    private static final Set<String> orders = new HashSet<>();
    private static final String[][] reasons = {{"S", "آگهی تکراری است"}, {"F", "اطلاعات نادرست یا کلاهبرداری"},
            {"C", "دسته‌بندی نادرست"}, {"N", "دلیل دیگر"}};
    static final Object[][] plans = {{1L, "ladder", "نردبان", "آگهی به بالای فهرست می‌رود", 3000L},
            {2L, "urgent", "فوری", "برچسب فوری روی آگهی", 10000L}};

    private PostPages() {
    }

    static void install() {
        JsonRpc.method("getPost", call -> {
            JSONObject post = Posts.get(call.params.getString(0));
            JSONObject guard = guard(call, 1);
            if (guard != null) {
                return guard;
            }
            if (post == null || state(post) != 'P') {
                return JsonRpc.error(404);
            }
            synchronized (PostPages.class) {
                JSONObject stats = post.optJSONObject("stats") == null ? new JSONObject() : post.getJSONObject("stats");
                String today = day(System.currentTimeMillis());
                post.put("stats", stats.put(today, stats.optInt(today) + 1));
            }
            return view(post).put("error", 0);
        });
        JsonRpc.method("getContact", call -> {
            JSONObject post = Posts.get(call.params.getString(0));
            JSONObject guard = guard(call, 1);
            if (guard != null) {
                return guard;
            }
            if (post == null || state(post) != 'P') {
                return JsonRpc.error(404);
            }
            SimpleDateFormat hour = new SimpleDateFormat("H");
            hour.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
            int now = Integer.parseInt(hour.format(System.currentTimeMillis()));
            return JsonRpc.error(0).put("phone", post.optString("phone"))
                    .put("email", post.optBoolean("he") ? "" : post.optString("email"))
                    .put("chat_enabled", post.optBoolean("ce")).put("is_good_time", now >= 8 && now < 22);
        });
        JsonRpc.method("getReportReasons", call -> {
            JSONArray list = new JSONArray();
            for (String[] reason : reasons) {
                list.put(new JSONArray().put(reason[0]).put(reason[1]));
            }
            return JsonRpc.error(0).put("reasons", list);
        });
        JsonRpc.method("reportPost", call -> {
            JSONObject post = Posts.get(call.params.getString(0));
            String reason = call.params.optString(1);
            String description = call.params.optString(2);
            boolean known = false;
            for (String[] r : reasons) {
                known |= r[0].equals(reason);
            }
            if (post == null) {
                return JsonRpc.error(404);
            }
            if (!known || reason.equals("N") && description.trim().isEmpty()) {
                return JsonRpc.error(400);
            }
            synchronized (PostPages.class) {
                post.append("reports", new JSONObject().put("reason", reason).put("description", description)
                        .put("user", call.user == null ? JSONObject.NULL : call.user));
            }
            return JsonRpc.error(0);
        });
        JsonRpc.method("getUserPost", call -> {
            JSONObject post = Posts.byManageToken(call.params.getString(0));
            JSONObject guard = guard(call, 3);
            if (guard != null) {
                return guard;
            }
            if (post == null) {
                return JsonRpc.error(404);
            }
            return manageView(post).put("error", 0);
        });
        JsonRpc.method("archivePost", call -> {
            JSONObject post = Posts.byManageToken(call.params.getString(0));
            if (post == null) {
                return JsonRpc.error(404);
            }
            post.put("archive_reason", call.params.opt(1));
            Posts.remove(post.getString("token"));
            return JsonRpc.error(0);
        });
        JsonRpc.method("validatePost", call -> {
            JSONObject post = Posts.byManageToken(call.params.getString(0));
            if (post == null) {
                return JsonRpc.error(404);
            }
            if (call.user == null || !call.user.equals(post.optString("owner"))) {
                return JsonRpc.error(403);
            }
            synchronized (PostPages.class) {
                if (state(post) == 'F') {
                    post.put("s", "P");
                }
            }
            return JsonRpc.error(0);
        });
        JsonRpc.method("registerBazaarPayment", PostPages::pay);
        JsonRpc.method("redeemGiftCode", call -> {
            JSONObject post = Posts.byManageToken(call.params.getString(0));
            String code = call.params.optString(1);
            long planId = call.params.optLong(2, -1);
            synchronized (PostPages.class) {
                Long codePlan = giftCodes.get(code);
                if (post == null || codePlan == null) {
                    return JsonRpc.error(404);
                }
                if (codePlan < 0) {
                    return JsonRpc.error(403);
                }
                if (codePlan != planId || paid(post, planId)) {
                    return JsonRpc.error(402);
                }
                giftCodes.put(code, -1L);
                post.append("paid_plans", planId);
            }
            return JsonRpc.error(0);
        });
        StandIns.route(null, "/guard/captcha", PostPages::guardPage);
    }

    /** A gift code the backend holds, good once for the plan with planId. */
    public static synchronized void addGiftCode(String code, long planId) {
        giftCodes.put(code, planId);
    }

    private static char state(JSONObject post) {
        return post.optString("s", "P").charAt(0);
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd").format(millis);
    }

    private static boolean paid(JSONObject post, long planId) {
        JSONArray paid = post.optJSONArray("paid_plans");
        for (int i = 0; paid != null && i < paid.length(); i++) {
            if (paid.optLong(i) == planId) {
                return true;
            }
        }
        return false;
    }

    /** The post as the app reads it: its keys without the owner's, with its age, images, map flag and similar posts (its category, its city). */
    private static JSONObject view(JSONObject post) throws Exception {
        JSONObject view;
        synchronized (PostPages.class) {
            view = new JSONObject(post.toString());
        }
        for (String key : new String[]{"mng_token", "owner", "time", "reports", "paid_plans", "orders", "stats", "vrf_token", "photos", "phone", "email"}) {
            view.remove(key);
        }
        view.put("s", String.valueOf(state(post)));
        view.put("d", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - post.optLong("time", System.currentTimeMillis())));
        view.put("p", post.optInt("p"));
        view.put("p2", post.optInt("p2"));
        view.put("ic", post.optInt("ic"));
        view.put("la", post.has("lat") && post.has("lon"));
        if (post.optInt("ic") > 0 && !post.has("c")) {
            view.put("c", BASE + "static/images");
        }
        view.put("video_count", post.optString("video").isEmpty() ? 0 : 1);
        JSONArray similar = new JSONArray();
        for (JSONObject other : Posts.all()) {
            if (similar.length() < 5 && other != post && state(other) == 'P' && other.optInt("c1", -1) == post.optInt("c1", -2)
                    && other.optInt("p2", -1) == post.optInt("p2", -2)) {
                JSONObject item = new JSONObject().put("token", other.getString("token")).put("title", other.optString("title"))
                        .put("d", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - other.optLong("time", System.currentTimeMillis())))
                        .put("p", other.optInt("p")).put("p2", other.optInt("p2"))
                        .put("c", other.optInt("ic") > 0 ? other.optString("c", BASE + "static/images") : null);
                for (int level = 1; level <= 4 && other.has("c" + level); level++) {
                    item.put("c" + level, other.getInt("c" + level));
                }
                similar.put(item);
            }
        }
        return view.put("sim", similar);
    }

    /** The owner's view: the public one with the state, views of the last week, plans, orders and the moderator's message. */
    private static JSONObject manageView(JSONObject post) throws Exception {
        JSONObject view = view(post).put("phone", post.opt("phone")).put("email", post.opt("email"));
        view.remove("sim");
        JSONObject stats = new JSONObject();
        JSONObject counted = post.optJSONObject("stats");
        for (int i = 6; i >= 0; i--) {
            String date = day(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(i));
            stats.put(date, String.valueOf(counted == null ? 0 : counted.optInt(date)));
        }
        view.put("stats", stats);
        JSONArray costs = new JSONArray();
        for (Object[] plan : plans) {
            costs.put(plan((Long) plan[0], (String) plan[1], (String) plan[2], (String) plan[3], (Long) plan[4], post));
        }
        for (JSONObject field : pricedFields(post)) {
            String slug = field.getString("corresponding");
            costs.put(plan(100 + Long.parseLong(slug.substring(1)), slug, field.getString("title"), field.getString("title"),
                    field.getLong("price"), post));
        }
        view.put("costs", costs);
        view.put("pl", post.optJSONArray("orders") == null ? new JSONArray() : post.getJSONArray("orders"));
        if (!view.has("ics")) {
            view.put("ics", new JSONObject().put("delete", new JSONArray()).put("new", new JSONArray()));
        }
        return view;
    }

    private static JSONObject plan(long id, String slug, String title, String desc, long price, JSONObject post) throws Exception {
        return new JSONObject().put("id", id).put("slug", slug).put("title", title).put("desc", desc).put("price", price)
                .put("mandatory", false).put("paid", paid(post, id)).put("available", "PXW".indexOf(state(post)) >= 0)
                .put("pay_id", post.getString("token"));
    }

    /** The fields of the post's categories that cost money to show, when the post fills them. */
    private static Iterable<JSONObject> pricedFields(JSONObject post) throws Exception {
        java.util.List<JSONObject> priced = new java.util.ArrayList<>();
        JSONArray categories = Meta.current().getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            boolean own = category.getInt("id") == 0;
            for (int level = 1; level <= 4; level++) {
                own |= post.optInt("c" + level, -1) == category.getInt("id");
            }
            JSONArray fields = category.optJSONArray("fields");
            for (int j = 0; own && fields != null && j < fields.length(); j++) {
                JSONObject field = fields.getJSONObject(j);
                if (field.has("price") && !post.optString(field.getString("corresponding")).isEmpty()) {
                    priced.add(field);
                }
            }
        }
        return priced;
    }

    /**
     * registerBazaarPayment [management token or pay ids, purchase data, signature, [plan ids]]: the
     * purchase must be signed by the Bazaar stand-in (401), new (402), for the sum of the plans'
     * prices (403), of a post that can be upgraded (405), for plans it offers (407) and has not yet
     * (406). Then the plans are paid and the order is kept.
     */
    private static Object pay(JsonRpc.Call call) throws Exception {
        String owner = call.params.getString(0);
        JSONObject post = Posts.byManageToken(owner);
        if (post == null) {
            post = Posts.get(owner.split(",")[0]);
        }
        if (post == null) {
            return JsonRpc.error(404);
        }
        String data = call.params.optString(1);
        if (!UnpaidBillingService.verify(data, call.params.optString(2))) {
            return JsonRpc.error(401);
        }
        JSONObject purchase = new JSONObject(data);
        JSONArray wanted = call.params.optJSONArray(3) == null ? new JSONArray() : call.params.getJSONArray(3);
        JSONArray costs = manageView(post).getJSONArray("costs");
        long price = 0;
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < wanted.length(); i++) {
            JSONObject plan = null;
            for (int j = 0; j < costs.length(); j++) {
                if (costs.getJSONObject(j).getLong("id") == wanted.optLong(i)) {
                    plan = costs.getJSONObject(j);
                }
            }
            if (plan == null) {
                return JsonRpc.error(407);
            }
            if (plan.getBoolean("paid")) {
                return JsonRpc.error(406);
            }
            if (!plan.getBoolean("available")) {
                return JsonRpc.error(405);
            }
            price += plan.getLong("price");
            titles.append(titles.length() == 0 ? "" : "، ").append(plan.getString("title"));
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        time.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        synchronized (PostPages.class) {
            if (orders.contains(purchase.optString("orderId"))) {
                return JsonRpc.error(402);
            }
            if (wanted.length() == 0 || !purchase.optString("productId").equals("service_" + price)) {
                return JsonRpc.error(403);
            }
            orders.add(purchase.optString("orderId"));
            for (int i = 0; i < wanted.length(); i++) {
                post.append("paid_plans", wanted.getLong(i));
            }
            post.append("orders", new JSONObject().put("order_id", purchase.optString("orderId")).put("title", titles)
                    .put("time", time.format(System.currentTimeMillis())).put("price", price));
        }
        return JsonRpc.error(0).put("message", purchase.optString("orderId"));
    }

    /**
     * Counts a view by the caller; past the limit it answers error 800 with a captcha token, unless
     * the params from captchaAt hold the answer and the token of a challenge or the caller solved one
     * on the guard page in the last minute. Returns null when the call may go on.
     */
    private static synchronized JSONObject guard(JsonRpc.Call call, int captchaAt) throws Exception {
        String client = call.authToken == null ? "" : call.authToken;
        String key = call.params.optString(captchaAt + 1, null);
        int[] challenge = key == null ? null : challenges.get(key);
        long now = System.currentTimeMillis();
        if (challenge != null && call.params.optString(captchaAt).trim().equals(String.valueOf(challenge[0] + challenge[1]))) {
            solved(key, client);
        }
        if (passed.getOrDefault(client, 0L) > now) {
            return null;
        }
        long[] window = views.get(client);
        if (window == null || now - window[0] > TimeUnit.MINUTES.toMillis(1)) {
            window = new long[]{now, 0};
            views.put(client, window);
        }
        if (++window[1] <= viewsBeforeCaptcha) {
            return null;
        }
        String token = Long.toHexString(random.nextLong());
        challenges.put(token, new int[]{1 + random.nextInt(9), 1 + random.nextInt(9)});
        challenged.put(token, client);
        return JsonRpc.error(800).put("captcha_token", token);
    }

    /** The client that solved the challenge of token passes the guard for a minute. */
    private static void solved(String token, String client) {
        challenges.remove(token);
        challenged.remove(token);
        views.remove(client);
        passed.put(client, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * The guard page: GET shows the challenge of ?token=; POST token=&answer= checks it, lets the
     * client through, and tells the app's bridge (CaptchaJavaScriptInterface.onCaptchaSolved).
     */
    private static MockResponse guardPage(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        String query = request.getMethod().equals("POST") ? request.getBody().readUtf8() : request.getRequestUrl().query();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String token = form.getOrDefault("token", "");
        String page;
        synchronized (PostPages.class) {
            int[] challenge = challenges.get(token);
            if (challenge == null) {
                return new MockResponse().setResponseCode(404);
            }
            String answer = form.get("answer");
            if (answer != null && answer.trim().equals(String.valueOf(challenge[0] + challenge[1]))) {
                solved(token, challenged.get(token));
                page = "<script>CaptchaJavaScriptInterface.onCaptchaSolved(\"" + answer.trim() + "\");</script>";
            } else {
                page = "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + token + "\"><p>"
                        + challenge[0] + " + " + challenge[1] + " = ?</p><input name=\"answer\"><button>تأیید</button></form>";
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body>" + page + "</body></html>");
    }
}
