/*
 * Holds a city id and name read from JSON; getInt/getString throw JSONException when "id" or
 * "name" is missing.
 */
package ir.briravik.post;

import org.json.JSONException;
import org.json.JSONObject;

public final class City {
    public int cityId;
    public String cityName;

    public City(JSONObject data) throws JSONException {
        cityId = data.getInt("id");
        cityName = data.getString("name");
    }
}
