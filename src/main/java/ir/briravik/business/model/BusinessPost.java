/*
 * Builds a business post from a server JSON object by walking its fields array. Each entry becomes
 * a typed field kept in fields, and entries with known names also fill the matching public
 * properties. Style and the submit message come from the object's state entry. Missing required
 * keys raise JSONException out of fromJson.
 */
package ir.briravik.business.model;

import com.google.android.gms.maps.model.LatLng;

import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.ChoiceField;
import ir.briravik.business.field.ImageField;
import ir.briravik.business.field.NumericField;
import ir.briravik.business.field.TextField;
import ir.briravik.download.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusinessPost {

    public String title;
    public String description;
    public String slug;
    public String address;
    public String categoryText;
    public String categoryValue;
    public String logo;
    public LatLng location;
    public List<String> phoneNumbers = new ArrayList<>();
    public List<String> emails = new ArrayList<>();
    public List<BusinessField> fields = new ArrayList<>();
    public BusinessStyle style;

    private BusinessPost(JSONObject object) throws JSONException {

        // The order of the fields array is kept in fields. A name seen twice overwrites the scalar
        // properties with its last value, but appends to the phone and email lists again.
        JSONArray response = object.getJSONArray("fields");
        for (int i = 0; i < response.length(); i++) {
            JSONObject fieldJson = response.getJSONObject(i);
            BusinessField field = null;
            JSONObject atts = fieldJson.getJSONObject("attributes");
            // Type strings follow the same mapping as the stored field loader: numeric, text, file
            // to image, choice.
            switch (atts.getString("type")) {
                case "numeric":
                    field = new NumericField(fieldJson);
                    break;
                case "text":
                    field = new TextField(fieldJson);
                    break;
                case "file":
                    field = new ImageField(fieldJson);
                    break;
                case "choice":
                    field = new ChoiceField(fieldJson);
                    break;
            }
            fields.add(field);
            if (field.getName().equals("slug")) {
                // Values are taken in their string form whatever the JSON type, so a number value
                // becomes its decimal text.
                slug =  fieldJson.get("value").toString();
            } else if (field.getName().equals("title")) {
                title = fieldJson.get("value").toString();
            } else if (field.getName().equals("address")) {
                address = fieldJson.get("value").toString();
            } else if (field.getName().equals("description")) {
                description = fieldJson.get("value").toString();
            } else if (field.getName().equals("phone_numbers")) {
                for (int j = 0; j < fieldJson.getJSONArray("value").length(); j++) {
                    phoneNumbers.add(fieldJson.getJSONArray("value").get(j).toString());
                }
            } else if (field.getName().equals("emails")) {
                for (int j = 0; j < fieldJson.getJSONArray("value").length(); j++) {
                    emails.add(fieldJson.getJSONArray("value").get(j).toString());
                }
            } else if (field.getName().equals("category")) {
                // The category value is an object holding text and value strings;
                // {"text":"Food","value":"food"} gives categoryText Food and categoryValue food.
                categoryText = fieldJson.getJSONObject("value").getString("text");
                categoryValue = fieldJson.getJSONObject("value").getString("value");
            } else if (field.getName().equals("logo")) {
                logo = fieldJson.get("value").toString();
            } else if (field.getName().equals("location")) {
                JSONArray coordinates = fieldJson.optJSONArray("value");
                // Only an array of exactly two numbers sets location, read as latitude then
                // longitude. [35.7, 51.4] gives LatLng(35.7, 51.4), while a missing value or a
                // three-element array leaves location null.
                if (coordinates != null && coordinates.length() == 2) {
                    location = new LatLng(coordinates.getDouble(0), coordinates.getDouble(1));
                }
            }
        }
        JSONObject styleJson = JsonUtils.getJsonObject(object, "state");
        style = new BusinessStyle(styleJson);
    }

    public static BusinessPost fromJson(JSONObject json) throws JSONException {
        return new BusinessPost(json);
    }
}
