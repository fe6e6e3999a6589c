// Stand-in for OneSignal 3's notification payload (its obfuscated name is never used by the app):
// d is the additional data (the "a" object of the payload's "custom"), t the raw payload JSON.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationPayload {

    public String title;
    public String body;
    public JSONObject d;
    public String t;

    /** Reads a raw push payload: {"title", "alert", "custom": {"i": id, "a": {additional data}}}. */
    public OSNotificationPayload(JSONObject raw) {
        t = raw.toString();
        title = raw.optString("title", null);
        body = raw.optString("alert", null);
        Object custom = raw.opt("custom");
        try {
            if (custom instanceof String)
                custom = new JSONObject((String) custom);
        } catch (JSONException e) {
            custom = null;
        }
        if (custom instanceof JSONObject)
            d = ((JSONObject) custom).optJSONObject("a");
    }
}
