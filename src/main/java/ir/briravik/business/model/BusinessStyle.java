/*
 * Reads display colors, a message and a submit flag from a state JSON object.
 */
package ir.briravik.business.model;

import android.graphics.Color;

import org.json.JSONObject;

public final class BusinessStyle {

    public Integer textColor;
    public Integer backgroundColor;
    public String message;
    public Boolean canSubmit;

    BusinessStyle(JSONObject json) {
        try {
            // Colors arrive without the hash. If the text color fails to parse, both colors stay
            // null; if only the background fails, textColor is kept.
            textColor = Color.parseColor('#' + json.optString("color"));
            backgroundColor = Color.parseColor('#' + json.optString("background_color"));
        } catch (Exception e) {
            // ignore color formatting exception
        }
        message = json.optString("message");
        canSubmit = json.optBoolean("can_submit_post");
    }
}
