/*
 * Turns the token, title, thumbnail and desc of an AdDetails into a JSON string under those four
 * keys.
 */
package ir.briravik.chat.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetadataJson {

    /**
     * A null details is not caught and throws; a null field is left out of the output by put.
     */
    public static String toJson(AdDetails details) {
        String json = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", details.token);
            jsonObject.put("title", details.title);
            jsonObject.put("thumbnail", details.thumbnail);
            jsonObject.put("desc", details.desc);

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
