/*
 * Null-avoiding readers for org.json: a missing or non-object value yields an empty JSONObject,
 * and a missing or empty string yields the caller's default.
 */
package ir.briravik.download;

import org.json.JSONObject;

/**
 * utility functions for reading JSON objects
 */
public final class JsonUtils {
    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject ret = json.optJSONObject(key);
        return ((ret == null) ? (new JSONObject()) : ret);
    }

    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        String ret = json.optString(key);
        return ((ret == null || ret.length() == 0) ? defaultValue : ret);
    }
}
