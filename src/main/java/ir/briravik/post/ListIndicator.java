/*
 * Pairs a list-indicator JSON array, kept as a string, with its display text, and converts it to
 * and from JSON objects keyed list_indicator and display_text. fromJsonArray drops entries that
 * fail to parse and keeps the rest. toJsonArray falls back to an empty array when the stored
 * string is not a valid JSON array.
 */
package ir.briravik.post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListIndicator {
    public String listIndicator; // json array as a string
    public String displayText;

    private ListIndicator(JSONObject listIndicator) throws JSONException {
        this.listIndicator = listIndicator.getString("list_indicator");
        this.displayText = listIndicator.getString("display_text");
    }

    public JSONArray toJsonArray() {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(this.listIndicator);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("list_indicator", listIndicator);
            jsonObject.put("display_text", displayText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static List<ListIndicator> fromJsonArray(JSONArray jsonArray) {
        List<ListIndicator> indicators = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                indicators.add(new ListIndicator(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                // A bad entry is skipped rather than aborting the whole list.
                e.printStackTrace();
            }
        }
        return indicators;
    }

}
