package standin;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONObject;

/**
 * Stand-in for the backend's web pages under BASE_WEB_URL (about, terms, prices and the support
 * ticket page the app's web view opens) and its APK downloads (apps/Briravik-v.apk, with Range
 * for a resumed download). Pages are rendered from this stand-in's state: the served meta, the
 * plans PostPages sells, and the support tickets sent through the ticket page. An APK is built here for each
 * version asked for (apk(v)); a meta that announces it gives its size and SHA-1.
 */
public final class Web {

    private static final List<String[]> tickets = new ArrayList<>();
    private static final Map<Integer, byte[]> apks = new TreeMap<>();

    private Web() {
    }

    static void install() throws Exception {
        StandIns.route(null, "/__about/", request -> page("درباره بریرویک",
                "<p>نسخه اطلاعات: " + meta().optInt("meta_version") + "</p>"));
        StandIns.route(null, "/__terms/", request -> page("قوانین و مقررات",
                "<p>آگهی‌ها در دسته درست و با قیمت " + meta().optString("currency_name") + " ثبت می‌شوند.</p>"));
        StandIns.route(null, "/prices/", request -> {
            StringBuilder rows = new StringBuilder();
            for (Object[] plan : PostPages.plans) {
                rows.append("<tr><td>").append(plan[2]).append("</td><td>").append(plan[4])
                        .append(' ').append(meta().optString("currency_name")).append("</td></tr>");
            }
            return page("تعرفه‌ها", "<table>" + rows + "</table>");
        });
        StandIns.route(null, "/payment/", Web::payment);
        StandIns.route(null, "/ticket/", Web::ticket);
        StandIns.route(null, "/apps/", Web::download);
    }

    /** The receipt of a registered payment (the order id PAY_POST answered as its token), from the posts' orders. */
    private static MockResponse payment(RecordedRequest request) {
        String token = request.getRequestUrl().queryParameter("token");
        for (JSONObject post : Posts.all()) {
            org.json.JSONArray orders = post.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.optJSONObject(i);
                if (order.optString("order_id").equals(token)) {
                    return page("پرداخت موفق", "<p>" + post.optString("title") + ": " + order.optString("title") + "، "
                            + order.optLong("price") + " " + meta().optString("currency_name") + "</p>");
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The support page: a ticket form; a posted ticket is kept with the device string (ua) of its sender. */
    private static MockResponse ticket(RecordedRequest request) {
        String ua = String.valueOf(request.getRequestUrl().queryParameter("ua"));
        StringBuilder list = new StringBuilder();
        synchronized (Web.class) {
            if ("POST".equals(request.getMethod())) {
                String form = request.getBody().readUtf8();
                try {
                    tickets.add(new String[]{ua, URLDecoder.decode(form.replaceFirst("^text=", ""), "UTF-8")});
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (String[] ticket : tickets) {
                if (ticket[0].equals(ua)) {
                    list.append("<li>").append(ticket[1].replace("<", "&lt;")).append("</li>");
                }
            }
        }
        return page("پشتیبانی", "<form method=\"post\"><textarea name=\"text\"></textarea><button>ارسال</button></form><ul>"
                + list + "</ul>");
    }

    private static MockResponse download(RecordedRequest request) {
        String name = request.getPath().substring("/apps/".length());
        if (!name.matches("Briravik-\\d+\\.apk")) {
            return new MockResponse().setResponseCode(404);
        }
        byte[] apk;
        synchronized (Web.class) {
            apk = apks.get(Integer.parseInt(name.replaceAll("\\D", "")));
        }
        if (apk == null) {
            return new MockResponse().setResponseCode(404);
        }
        String range = request.getHeader("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from >= apk.length) {
            return new MockResponse().setResponseCode(416);
        }
        Buffer body = new Buffer().write(apk, from, apk.length - from);
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(body);
        return from == 0 ? response : response.setResponseCode(206)
                .setHeader("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
    }

    /** The APK of version v that apps/Briravik-v.apk serves, built on first use. */
    public static synchronized byte[] apk(int version) throws Exception {
        if (!apks.containsKey(version)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"af.briravik\" android:versionCode=\"" + version + "\"/>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            apks.put(version, bytes.toByteArray());
        }
        return apks.get(version);
    }

    private static JSONObject meta() {
        try {
            return Meta.current().getJSONObject("config");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse page(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }
}
