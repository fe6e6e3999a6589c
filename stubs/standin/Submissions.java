package standin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's submitting and editing posts (JSON-RPC submit at JSONRPC_SUBMIT), its
 * photo upload gateway (UPLOAD_GATEWAY, multipart) with the photo urls of the meta's templates
 * (/static/images/ for image and thumbnail, /static/manage/, /static/uploaded/), and for the video
 * host aparat.com: aparatVideoLogin, the upload (/etc/api/uploadfile/luser/U/ltoken/T) and the
 * fileinfo of the files it holds (/etc/api/fileinfo/file_id/ID, its file and thumbnail links).
 * Photos and videos are kept in memory as sent; submitted posts go to the shared store, Posts.
 */
public final class Submissions {

    private static final String BASE = "http://localhost:8080";
    private static final Map<String, byte[]> uploaded = new HashMap<>();
    /** Videos on the aparat.com stand-in by file id: the file's bytes, or "processing". */
    public static final Map<String, Object> aparatFiles = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<String, String> videoLogins = new HashMap<>();

    private Submissions() {
    }

    static void install() throws Exception {
        JsonRpc.method("submit", Submissions::submit);
        JsonRpc.method("aparatVideoLogin", call -> {
            String ltoken = UUID.randomUUID().toString();
            String user = call.user != null ? call.user : "guest-" + ltoken.substring(0, 8);
            synchronized (Submissions.class) {
                videoLogins.put(ltoken, user);
            }
            return JsonRpc.error(0).put("username", user).put("ltoken", ltoken);
        });
        StandIns.route(null, "/upload", Submissions::upload);
        StandIns.route(null, "/static/", Submissions::photo);
        StandIns.route("aparat.com", "/etc/api/uploadfile/", Submissions::uploadVideo);
        StandIns.route("aparat.com", "/etc/api/fileinfo/file_id/", Submissions::fileInfo);
        StandIns.route("aparat.com", "/video/", Submissions::video);
    }

    /** submit [mng_token | null, auth token | null, data]: a new post, or the edit of the post of mng_token. */
    private static Object submit(JsonRpc.Call call) throws Exception {
        JSONObject data = call.params.getJSONObject(2);
        String mngToken = call.params.isNull(0) ? null : call.params.getString(0);
        JSONObject errors = JsonRpc.error(400);
        if (data.optString("title").trim().isEmpty()) {
            errors.put("title", new JSONArray().put("عنوان آگهی را وارد کنید").toString());
        }
        if (!data.has("cat1")) {
            errors.put("cat", "دسته‌بندی را انتخاب کنید");
        }
        if (errors.length() > 1) {
            return errors;
        }
        synchronized (Posts.class) {
            JSONObject post = mngToken == null ? new JSONObject() : Posts.byManageToken(mngToken);
            if (post == null) {
                return JsonRpc.error(-2);
            }
            if (mngToken == null && !"2".equals(data.optString("dup_post")) && duplicateOf(data, call.user) != null) {
                return JsonRpc.error(444).put("message", "آگهی مشابهی با همین عنوان در این دسته ثبت کرده‌اید.");
            }
            // Kept as submitted (cat1.., place2.., chat_enabled, hide_email, the fields under their
            // keys) and under the names the app reads them back (c1.., p2.., ce, he, lat, lon).
            for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                String key = keys.next();
                Object value = data.get(key);
                if (!key.matches("picture\\d+|pictures|dup_post|mng_token|cloud_id")) {
                    post.put(key, value);
                }
                if (key.matches("(cat|place)\\d")) {
                    post.put(key.substring(0, 1) + key.substring(key.length() - 1), Integer.parseInt(value.toString()));
                }
            }
            post.put("ce", data.optBoolean("chat_enabled")).put("he", data.optBoolean("hide_email"));
            if (data.has("destination_latitude")) {
                post.put("lat", data.get("destination_latitude")).put("lon", data.get("destination_longitude"));
            }
            post.put("la", post.has("lat"));
            post.put("video_count", post.optString("video").isEmpty() ? 0 : 1);
            // The post's photos, as uploaded (Base64): the kept ones, then those just uploaded.
            JSONArray photos = post.optJSONArray("photos") == null ? new JSONArray() : post.getJSONArray("photos");
            if (data.has("pictures")) {
                JSONArray kept = new JSONArray();
                String deleted = data.getJSONObject("pictures").getJSONArray("delete").toString();
                for (int i = 0; i < photos.length(); i++) {
                    if (!deleted.contains("\"" + i + "\"")) {
                        kept.put(photos.get(i));
                    }
                }
                JSONArray added = data.getJSONObject("pictures").getJSONArray("new");
                for (int i = 0; i < added.length(); i++) {
                    kept.put(uploadedPhoto(added.getString(i)));
                }
                photos = kept;
            }
            for (int i = 0; data.has("picture" + i); i++) {
                photos.put(uploadedPhoto(data.getString("picture" + i)));
            }
            post.put("photos", photos).put("ic", photos.length())
                    .put("ics", new JSONObject().put("new", new JSONArray()).put("delete", new JSONArray()));
            if (photos.length() > 0) {
                post.put("c", BASE + "/static/images");
            } else {
                post.remove("c");
            }
            if (mngToken == null) {
                post.put("owner", call.user).put("s", "P").put("p", 0).put("time", System.currentTimeMillis());
                Posts.add(post);
            }
            post.put("lm", (int) (System.currentTimeMillis() / 1000));
            return JsonRpc.error(0).put("token", post.getString("token")).put("mng_token", post.getString("mng_token"))
                    .put("message", mngToken == null ? "آگهی شما ثبت شد." : "تغییرات آگهی ثبت شد.");
        }
    }

    /** An uploaded photo's bytes, Base64, as a post keeps them. */
    private static synchronized String uploadedPhoto(String id) {
        return java.util.Base64.getEncoder().encodeToString(uploaded.getOrDefault(id, new byte[0]));
    }

    /** A post of the same owner (or phone) with the same title in the same category, if any. */
    private static JSONObject duplicateOf(JSONObject data, String user) {
        for (JSONObject post : Posts.all()) {
            boolean sameOwner = user != null ? user.equals(post.optString("owner", null))
                    : data.optString("phone").equals(post.optString("phone"));
            if (sameOwner && post.optString("title").equals(data.optString("title"))
                    && post.optInt("c1", -1) == data.optInt("cat1", -2) && post.optInt("c2", -1) == data.optInt("cat2", -1)) {
                return post;
            }
        }
        return null;
    }

    /** The upload gateway: parts picture0..N, each stored under a new id; answers {error:0, files:[{id}]}. */
    private static MockResponse upload(RecordedRequest request) {
        try {
            JSONArray list = new JSONArray();
            for (byte[] picture : parts(request).values()) {
                String id = UUID.randomUUID().toString().replace("-", "");
                synchronized (Submissions.class) {
                    uploaded.put(id, picture);
                }
                list.put(new JSONObject().put("id", id));
            }
            JSONObject reply = list.length() == 0 ? JsonRpc.error(-1) : JsonRpc.error(0);
            return json(reply.put("files", list));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    /**
     * Photos under the meta's templates: /static/uploaded/ID.jpg (as uploaded), and for a post's
     * photo i, /static/manage/TOKEN[.i].jpg and /static/images/[thumbnails/[small/|large/]]TOKEN[.i].(jpg|webp).
     */
    private static MockResponse photo(RecordedRequest request) {
        String name = request.getPath().replaceAll("\\?.*", "").replaceAll(".*/", "").replaceAll("\\.(jpg|webp)$", "");
        byte[] bytes;
        if (request.getPath().startsWith("/static/uploaded/")) {
            synchronized (Submissions.class) {
                bytes = uploaded.get(name);
            }
        } else {
            String[] tokenIndex = name.split("\\.");
            JSONObject post = Posts.get(tokenIndex[0]);
            int index = tokenIndex.length > 1 ? Integer.parseInt(tokenIndex[1]) : 0;
            JSONArray photos = post == null ? null : post.optJSONArray("photos");
            bytes = photos == null || index >= photos.length() ? null : java.util.Base64.getDecoder().decode(photos.optString(index));
        }
        return bytes == null ? new MockResponse().setResponseCode(404)
                : new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(bytes));
    }

    /** aparat's upload: a logged-in user's multipart part "video" is kept under a new file id. */
    private static MockResponse uploadVideo(RecordedRequest request) {
        try {
            String ltoken = request.getPath().replaceAll(".*/ltoken/", "").replaceAll("[/?].*", "");
            byte[] video = parts(request).get("video");
            synchronized (Submissions.class) {
                if (!videoLogins.containsKey(ltoken) || video == null) {
                    return new MockResponse().setResponseCode(403);
                }
            }
            String id = UUID.randomUUID().toString().substring(0, 8);
            aparatFiles.put(id, video);
            return json(new JSONObject().put("uploadfile", new JSONObject().put("id", id)));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    /** aparat's fileinfo of a file it holds: its file and thumbnail links, or its processing status. */
    private static MockResponse fileInfo(RecordedRequest request) {
        String id = request.getPath().replaceAll(".*/file_id/", "").replaceAll("[/?].*", "");
        Object file = aparatFiles.get(id);
        try {
            JSONObject info = file == null ? null : new JSONObject().put("id", id)
                    .put("status_link", file instanceof byte[] ? "http://aparat.com/v/" + id : "processing")
                    .put("file_link", "http://aparat.com/video/" + id + ".mp4")
                    .put("thumb_link", "http://aparat.com/video/" + id + ".jpg");
            return json(new JSONObject().put("fileinfo", info == null ? JSONObject.NULL : info));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** aparat's files: /video/ID.mp4 as uploaded, /video/ID.jpg a thumbnail drawn for it. */
    private static MockResponse video(RecordedRequest request) {
        String name = request.getPath().replaceAll(".*/", "");
        Object video = aparatFiles.get(name.replaceAll("\\..*", ""));
        if (!(video instanceof byte[])) {
            return new MockResponse().setResponseCode(404);
        }
        if (name.endsWith(".mp4")) {
            return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new Buffer().write((byte[]) video));
        }
        try {
            java.awt.image.BufferedImage thumb = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(thumb, "jpg", out);
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(out.toByteArray()));
        } catch (java.io.IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    /** The parts of a multipart/form-data body, by name, in the order of their numbers (picture0, picture1, .., picture10). */
    private static Map<String, byte[]> parts(RecordedRequest request) {
        String type = String.valueOf(request.getHeader("Content-Type"));
        ByteString boundary = ByteString.encodeUtf8("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        ByteString body = request.getBody().readByteString();
        Map<String, byte[]> parts = new java.util.TreeMap<>(java.util.Comparator.comparing(String::length).thenComparing(name -> name));
        ByteString headerEnd = ByteString.encodeUtf8("\r\n\r\n");
        for (int start = body.indexOf(boundary); start >= 0;) {
            int next = body.indexOf(boundary, start + boundary.size());
            if (next < 0) {
                break;
            }
            ByteString part = body.substring(start + boundary.size(), next - 2);
            int split = part.indexOf(headerEnd);
            String headers = part.substring(0, Math.max(split, 0)).utf8();
            if (split >= 0 && headers.contains("name=\"")) {
                parts.put(headers.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1"), part.substring(split + 4).toByteArray());
            }
            start = next;
        }
        return parts;
    }

    private static MockResponse json(JSONObject json) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString());
    }
}
