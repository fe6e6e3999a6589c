/*
 * Base for posts built from JSON: the token, title, age, state code and two type codes are parsed
 * once, and the age becomes an absolute timestamp. A stored post keeps its source JSON, so
 * toContentValues can write it back along with the timestamp. loadFields matches raw JSON values
 * against field definitions into the fields list. updatePriceSummary then reads that list to build
 * priceSummary text, so loadFields must run first for a summary to appear.
 */
package ir.briravik.post;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.text.TextUtils;

import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.fieldorganizer.integer.PriceFieldOrganizer;
import ir.briravik.download.MetaUpdater;
import ir.briravik.util.RelativeTimeFormatter;
import ir.briravik.util.TimeDirection;
import ir.briravik.c.field.BaseField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Post {
    protected String token;
    protected String title;
    public String priceSummary;
    protected int timestamp;
    protected int duration;
    protected PostState state;
    protected int typeCode;
    protected int subtypeCode;
    protected int sequence;
    protected String subtitle = null;
    protected String hint = null;
    protected boolean localPush = false;
    protected boolean stored = false;
    /**
     * Field correspondings with these keys are never read by loadFields' generic lookup; only
     * "place" among them can still get a value.
     */
    protected final String[] defaultFieldKeys =
            new String[]{"title", "desc", "image", "email", "phone", "place", "chat"};
    protected final ArrayList<FieldValue> fields = new ArrayList<>();
    protected JSONObject json;

    public Post(final String token) {
        this.token = token;
        this.title = null;
    }

    /**
     * When "local-push-time" is present, duration is now minus that value. The private constructor
     * then subtracts it again, so the timestamp equals the saved local-push-time. Otherwise "d" is
     * the age in seconds. An empty "s" makes charAt throw, and an unknown state code leaves the
     * state null.
     */
    public Post(JSONObject data, boolean persist) throws JSONException {
        this(data.getString("token"), data.getString("title"), data
                        .has("local-push-time") ? nowSeconds()
                        - data.getInt("local-push-time") : data.getInt("d"),
                data.getString("s").charAt(0), data.getInt("p"),
                data.getInt("p2"));
        stored = persist;
        if (stored) {
            json = data;
        }
    }

    private Post(final String token, final String title, final int duration,
                 final char state, final int typeCode, final int subtypeCode) {
        this.token = token;
        this.title = title;
        this.timestamp = nowSeconds() - duration;
        this.state = PostState.fromCode(state);
        this.typeCode = typeCode;
        this.subtypeCode = subtypeCode;
        // Type codes 1 and 3 both mark the post as a local push; other codes leave it false.
        if (this.typeCode == 3) {
            localPush = true;
        } else if (this.typeCode == 1) {
            localPush = true;
        }
    }

    public final String getToken() {
        return token;
    }

    /**
     * Seconds from System.nanoTime, whose origin is arbitrary, so only differences between two
     * readings carry meaning.
     */
    private static int nowSeconds() {
        return (int) (System.nanoTime() / 1000000000);
    }

    public final String getTitle() {
        return title;
    }

    public final CharSequence getTimeAgo(Resources r) {
        return RelativeTimeFormatter.format(r,
                nowSeconds() - timestamp, TimeDirection.AGO);
    }

    public final String getHint() {
        return hint;
    }

    public final PostState getState() {
        return state;
    }

    public final String getPostUrl() {
        return MetaUpdater.getBaseWebUrl() + "v/" + token + "/";
    }

    public final boolean isLocalPush() {
        return localPush;
    }

    /**
     * Stores type minus one and the JSON text. It first writes the timestamp into the held JSON as
     * "local-push-time", so reloading through the JSON constructor restores the same timestamp. It
     * returns null for unstored posts or a failed put.
     */
    public final ContentValues toContentValues(final int type) {
        if (stored) {
            ContentValues values = new ContentValues();
            values.put("token", token);
            values.put("type", type - 1);
            try {
                json.put("local-push-time", timestamp);
                values.put("data", json.toString());
                return values;
            } catch (JSONException ignored) {
                return null;
            }
        } else {
            return null;
        }
    }

    public final JSONObject getJson() {
        return json;
    }

    /**
     * Keys v01 to v12 are copied as strings. Any of p1–p4, lon and lat that are present and not
     * JSON null are packed into one JSON string under "place". Results append to this.fields, so
     * each call adds more entries.
     */
    protected final void loadFields(JSONObject data, List<BaseField> fields)
            throws JSONException {
        Map<String, String> names = new HashMap<>();
        for (int i = 1; i <= 12; i++) {
            String key = String.format(Locale.US, "v%02d", i);
            if (data.has(key)) {
                Object value = data.get(key);
                if (value != null) {
                    names.put(key, value.toString());
                }
            }
        }
        String[] parts = new String[]{"p1", "p2", "p3", "p4", "lon", "lat"};
        JSONObject place = new JSONObject("{}");
        for (int i = 0; i < 6; i++) {
            String key = parts[i];
            if (data.has(key)) {
                Object value = data.get(key);
                if (value != null && !value.toString().equals("null")) {
                    place.put(key, value);
                }
            }
        }
        if (place.length() > 0) {
            names.put("place", place.toString());
        }
        // Other keys outside the defaults that do not start with "v" always receive a value, which
        // is an empty string when absent from data. Entries follow the order of the given field
        // definitions.
        for (BaseField field : fields) {
            if (!Arrays.asList(defaultFieldKeys).contains(field.getCorresponding
                    ()) && !field.getCorresponding().startsWith("v")) {
                names.put(field.getCorresponding(), data.optString(field
                        .getCorresponding()));
            }
            if (names.containsKey(field.getCorresponding())) {
                FieldValue fieldValue = new FieldValue(field,
                        names.get(field.getCorresponding()));
                this.fields.add(fieldValue);
            }
        }
    }

    /**
     * Only fields whose organizer is a PriceFieldOrganizer and whose corresponding is v09 or v10
     * add a line. For example, a v09 field titled "Price" appends "Price: " plus the short display
     * value and CRLF. The value must parse as an integer or Integer.valueOf throws. Repeated calls
     * keep appending to the existing summary.
     */
    public void updatePriceSummary(Activity activity, Category category) {
        if (fields.size() > 0) {
            for (FieldValue field : fields) {
                FieldOrganizer organizer =
                        field.field.createOrganizer(activity, category);
                if (organizer instanceof PriceFieldOrganizer) {
                    PriceFieldOrganizer priceOrganizer =
                            (PriceFieldOrganizer) organizer;
                    String summary = "";
                    if (!TextUtils.isEmpty(priceSummary)) {
                        summary = priceSummary;
                    }
                    String value = priceOrganizer
                            .getShortDisplayValue(Integer.valueOf(field.value))
                            + "\r\n";
                    String title = "";
                    if (!TextUtils.isEmpty(field.field.getTitle())) {
                        title = field.field.getTitle() + ": ";
                    }
                    if (field.field.getCorresponding().equals("v09")) {
                        priceSummary = summary + title + value;
                    } else if (field.field.getCorresponding().equals("v10")) {
                        priceSummary = summary + title + value;
                    }
                }
            }
        }
    }

    public final ArrayList<FieldValue> getFields() {
        return fields;
    }
}
