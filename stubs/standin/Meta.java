package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;

/**
 * Stand-in for the meta host (https://meta.classifieds.example/static/meta/N.json): serves each
 * meta version it holds, starting with the app's bundled one (res/raw/latest.json); publish adds
 * the next version. JSON-RPC clients whose user agent names an older meta version are outdated.
 */
public final class Meta {

    private static final TreeMap<Integer, String> versions = new TreeMap<>();

    private Meta() {
    }

    static void install() throws Exception {
        String bundled = new String(Files.readAllBytes(Paths.get("src/main/res/raw/latest.json")), StandardCharsets.UTF_8);
        versions.put(new JSONObject(bundled).getJSONObject("config").getInt("meta_version"), bundled);
        StandIns.route("meta.classifieds.example", "/static/meta/", Meta::serve);
    }

    private static MockResponse serve(RecordedRequest request) {
        String name = request.getPath().substring("/static/meta/".length());
        String meta;
        synchronized (Meta.class) {
            meta = name.matches("\\d+\\.json") ? versions.get(Integer.parseInt(name.replace(".json", ""))) : null;
        }
        return meta == null ? new MockResponse().setResponseCode(404)
                : new MockResponse().setHeader("Content-Type", "application/json").setBody(meta);
    }

    /** The newest meta, as JSON. */
    public static synchronized JSONObject current() throws Exception {
        return new JSONObject(versions.lastEntry().getValue());
    }

    /** Serves meta as the next version (its config.meta_version is set to it); returns that version. */
    public static synchronized int publish(JSONObject meta) throws Exception {
        int version = versions.lastKey() + 1;
        meta.getJSONObject("config").put("meta_version", version);
        versions.put(version, meta.toString());
        return version;
    }

    /** Stops serving the newest version, unless it is the bundled one. */
    public static synchronized void retract() {
        if (versions.size() > 1) {
            versions.remove(versions.lastKey());
        }
    }

    /** Whether a user agent (versionCode|local_meta_version|...) names a meta older than the newest. */
    static synchronized boolean isOutdated(String userAgent) {
        String[] parts = userAgent == null ? new String[0] : userAgent.split("\\|");
        return parts.length > 1 && parts[1].matches("\\d+") && Integer.parseInt(parts[1]) < versions.lastKey();
    }
}
