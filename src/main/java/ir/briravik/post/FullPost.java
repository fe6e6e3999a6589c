/*
 * Turns a post's JSON into a displayable post with its category, fields, images, location and
 * management data. Four public constructors feed one private constructor. A false storeJson flag
 * marks a list item whose category and fields the caller supplies; a true flag marks detail,
 * management or cursor-stored JSON, where the category is worked out from the c1 to c4 ids. The
 * management and cursor paths then call buildFields to fill fields2. Static fields shared by every
 * instance hold the category repository and image URL templates, each loaded lazily on first need.
 */
package ir.briravik.post;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.fieldorganizer.integer.PriceFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.PlaceFieldOrganizer;
import ir.briravik.download.MetaUpdater;
import ir.briravik.category.CategoryRepository;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.category.PostListKeys;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.FieldScope;
import ir.briravik.c.location.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post parsed from list, detail, management or stored json.
 */
public final class FullPost extends Post {

    /**
     * Shared by every instance; fetched on the first construction and reused after that, so
     * resolveCategory depends on a constructor having run first.
     */
    private static CategoryRepository categoryRepository = null;
    /**
     * URL templates from MetaUpdater, cached on first use by getImageUrls and getThumbnailUrl and
     * kept for the life of the process.
     */
    private static String imageUrlFormat = null, thumbnailUrlFormat = null, managedImageUrlFormat = null;

    public final ArrayList<FullPost> similarPosts = new ArrayList<>(); // similar posts, optional
    public String description = null; // post description
    public boolean locationAvailable; // does post have location
    public String businessCardSlug;
    public boolean chatEnabled;
    /**
     * Filled only by buildFields, in the order of the category's INPUT fields; it stays empty for
     * root categories and for list-path posts.
     */
    public ArrayList<FieldValue> fields2 = new ArrayList<>();
    public String managementToken; // management token on received posts
    public ArrayList<PricingPlan> costs = new ArrayList<>();
    public ArrayList<OrderInfo> plans = new ArrayList<>();
    public int lastModified;
    public Map<String, String> stats = new HashMap<>();
    public String video;
    /**
     * Null means the post has no CDN images, which makes both URL getters skip CDN URLs.
     */
    protected final String cdnPrefix;
    public Category category;
    protected final Context context;
    private Place primaryVenture, secondaryVenture;
    private boolean emailHidden;
    /**
     * Image positions listed under ics.delete; getImageUrls skips these indexes.
     */
    private ArrayList<Integer> deletedImageIndexes = new ArrayList<>();
    /**
     * Upload tokens listed under ics.new; getImageUrls appends them after the CDN images.
     */
    private ArrayList<String> newImageTokens = new ArrayList<>();
    /**
     * Boxed so that null can mean not read; both must be set before getLatLng is safe to call.
     */
    private Double latitude = null, longitude = null;
    public boolean hasCoordinates;
    public String message;
    public String location;
    public String email;
    /** Post type code 2: a post that was laddered (bumped to the top of its list). */
    public boolean hasLadder;

    private FullPost(final Context context, Category category, JSONObject json, boolean storeJson, boolean threadCaller) throws JSONException {
        super(json, threadCaller);

        if (categoryRepository == null) categoryRepository = CategoryRepository.getInstance();
        this.context = context;

        lastModified = json.optInt("lm");
        hasLadder = typeCode == 2;
        // List path: sequence becomes 1 when key c is present and 0 otherwise, so getImageUrls
        // yields at most one URL for a list item.
        if (!storeJson) {
            this.category = category;
            if (json.has("c")) {
                cdnPrefix = json.getString("c");
                sequence = 1;
            } else {
                cdnPrefix = null;
                sequence = 0;
            }

            if (json.has("ce")) {
                chatEnabled = json.getBoolean("ce");
            }
        } else {
            // Full path: reads contact, location and media keys; getInt("ic") throws JSONException
            // if the image count is absent.
            description = json.has("desc") ? json.getString("desc") : null;
            email = json.has("email") ? json.getString("email") : null;
            hint = json.has("phone") ? json.getString("phone") : null;
            if (json.has("lon") && json.has("lat") && !json.isNull("lat") && !json.isNull("lon")) {
                latitude = json.getDouble("lat");
                longitude = json.getDouble("lon");
            }
            if (longitude != null && latitude != null) {
                hasCoordinates = true;
            }
            cdnPrefix = json.has("c") ? json.getString("c") : null;
            sequence = json.getInt("ic");
            locationAvailable = json.has("la") && json.getBoolean("la");
            businessCardSlug = json.optString("business_card__slug");
            duration = json.optInt("video_count", 0);
            video = json.optString("video");

            // Each similar post is built through the list constructor with its own resolved
            // category; entries whose category cannot be resolved are skipped.
            if (json.has("sim")) {
                JSONArray similars = json.getJSONArray("sim");
                for (int i = 0; i < similars.length(); i++) {
                    JSONObject post = similars.getJSONObject(i);
                    // Sets key s to P on the nested JSON itself before building the similar post
                    // from it.
                    post.put("s", "P");
                    Category similarCategory = resolveCategory(post);
                    if (similarCategory == null) continue;
                    List<BaseField> fields = similarCategory.getFields(FieldScope.DISPLAY);

                    similarPosts.add(new FullPost(this.context, similarCategory, fields, post));
                }
            }
            // A missing p2 key or a failed lookup lands in the catch, leaving primaryVenture null;
            // p4 below works the same way.
            try {
                primaryVenture = PlaceDataSource.getInstance().getPlaceById(json.getInt("p2"));
            } catch (Exception ignored) {

            }
            try {
                secondaryVenture = PlaceDataSource.getInstance().getPlaceById(json.getInt("p4"));
            } catch (Exception ignored) {

            }
            this.category = resolveCategory(json);
            // An unknown category is logged and a metadata reload is triggered; no fields are
            // loaded, and this.category stays null.
            if (this.category == null) {
                Crashlytics.log("Category NullPointerException with: " + json);
                MetaUpdater.reload();
            } else {
                loadFields(json, this.category.getFields(FieldScope.DISPLAY));
            }
        }
    }

    /**
     * List-item constructor; the caller passes the DISPLAY fields, which are loaded after the
     * private constructor returns.
     */
    public FullPost(Context context, Category category, List<BaseField> fields, JSONObject json) throws JSONException {
        this(context, category, json, false, false);
        loadFields(json, fields);
    }

    public FullPost(Context context, JSONObject json) throws JSONException {
        this(context, null, json, true, true);
    }

    /**
     * Management constructor; this needs a costs array in the JSON, or getJSONArray throws
     * JSONException.
     */
    public FullPost(Context context, String managementToken, JSONObject json) throws JSONException {
        this(context, null, json, true, true);
        this.managementToken = managementToken;


        // Writes the token back into the JSON so a stored copy carries mng_token, which
        // ManagedPost reads.
        json.put("mng_token", managementToken);
        if (json.has("msg")) {
            this.message = json.getString("msg");
        }
        if (json.has("he")) {
            emailHidden = json.getBoolean("he");
        }
        if (json.has("ics") && !json.isNull("ics")) {
            JSONArray deletesArray = json.getJSONObject("ics").getJSONArray("delete");
            for (int i = 0; i < deletesArray.length(); i++) {
                deletedImageIndexes.add(deletesArray.getInt(i));
            }

            JSONArray newImageNames = json.getJSONObject("ics").getJSONArray("new");
            for (int i = 0; i < newImageNames.length(); i++) {
                newImageTokens.add(newImageNames.getString(i));
            }
        }

        if (json.has("stats")) {
            // A TreeMap makes iteration over stats run in sorted key order.
            stats = new TreeMap<>();

            JSONObject statsJson = json.getJSONObject("stats");
            Iterator<String> keys = statsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = statsJson.getString(key);
                stats.put(key, value);
            }
        }

        JSONArray costs = json.getJSONArray("costs");
        for (int i = 0; i < costs.length(); i++) {
            this.costs.add(new PricingPlan(costs.getJSONObject(i)));
        }

        if (json.has("pl")) {
            JSONArray plans = json.getJSONArray("pl");
            for (int i = 0; i < plans.length(); i++) {
                this.plans.add(new OrderInfo(plans.getJSONObject(i)));
            }
        }

        // This refers to this.category, which the private constructor resolved; buildFields
        // dereferences it, so it runs only when the category is non-null.
        if (category == null) {
            Crashlytics.log("Category NullPointerException with: " + json);
            MetaUpdater.reload();
        } else {
            if (json.has("lon") && json.has("lat") && !json.isNull("lat") && !json.isNull("lon")) {
                latitude = json.getDouble("lat");
                longitude = json.getDouble("lon");
            }
            if (longitude != null && latitude != null) {
                hasCoordinates = true;
            }
            buildFields(json);
        }
    }

    public FullPost(Context context, Cursor cursor) throws JSONException {
        // Column 3 of the row holds the post JSON, parsed through the stored-JSON path.
        this(context, null, new JSONObject(cursor.getString(3)), true, true);
        // Fields are built only for rows whose column 2 equals PostListKeys.keyCount - 1 and whose
        // category was resolved.
        if (cursor.getInt(2) == PostListKeys.keyCount - 1 && category != null) {
            buildFields(json);
        }
    }

    /**
     * Each argument is written only when non-null; source is stored as the string form of its
     * code.
     */
    public static JSONObject putTokenAndSource(JSONObject json, String token, PostState source) throws JSONException {
        if (token != null)
            json.put("token", token);
        if (source != null)
            json.put("s", String.valueOf(source.code));
        return json;
    }

    /**
     * Reads ids from c1 up to c4 and stops at the first missing or negative one. For example,
     * c1=5, c2=12 with no c3 gives [5, 12], while c1=5, no c2 and c3=7 gives only [5].
     */
    public static Category createCategory(JSONObject jsonObject, CategoryRepository repository) throws JSONException {
        ArrayList<Integer> iCategories = new ArrayList<>();
        for (int categoryIndex = 1; categoryIndex < 5; categoryIndex++) {
            int category_id = jsonObject.optInt("c" + categoryIndex, -1);
            if (category_id < 0)
                break;
            iCategories.add(category_id);
        }
        return repository.findByIds(iCategories);
    }

    private static Category resolveCategory(JSONObject jsonObject) throws JSONException {
        return createCategory(jsonObject, categoryRepository);
    }

    /**
     * Build fields from a json response
     */
    private void buildFields(JSONObject json) throws JSONException {
        // A root category produces no FieldValue entries.
        if (!this.category.isRoot()) {
            Map<String, String> displayValues = new HashMap<>();

            // fixed fields
            for (int i = 1; i <= 12; i++) {
                // Zero-padded keys such as i=3 giving v03, covering v01 to v12.
                String key = String.format(Locale.US, "v%02d", i);
                if (json.has(key)) {
                    Object val = json.get(key);
                    if (val != null) {
                        displayValues.put(key, val.toString());
                    }
                }
            }

            for (String key : new String[]{"title", "desc", "phone", "email"}) {
                if (json.has(key)) {
                    Object val = json.get(key);
                    if (val != null) {
                        if (key.equals("email")) {
                            // The email value carries the hidden flag after a pipe, in the form
                            // address|true or address|false.
                            displayValues.put(key, val.toString() + "|" + String.valueOf(emailHidden));
                        } else {
                            displayValues.put(key, val.toString());
                        }
                    }
                }
            }

            // place fields (p1, p2, p3, p4, lon, lat)
            JSONObject placeJson = new JSONObject("{}");
            for (String key : new String[]{"p1", "p2", "p3", "p4", "lon", "lat"}) {
                if (json.has(key)) {
                    Object val = json.get(key);
                    // Skips values whose string form is null, which includes JSONObject.NULL.
                    if (val != null && !val.toString().equals("null")) {
                        placeJson.put(key, val);
                    }
                }
            }
            // The place entry exists only when at least one place or coordinate key had a value.
            if (placeJson.length() > 0)
                displayValues.put("place", placeJson.toString());

            // pictures
            if (json.has("c")) {
                JSONObject imageJson = new JSONObject("{}");
                // The get calls throw JSONException unless token, ic and ics are all present
                // alongside c.
                imageJson.put("token", json.get("token"));
                imageJson.put("count", json.get("ic"));
                imageJson.put("cdnPrefix", json.get("c"));
                imageJson.put("ics", json.get("ics")); // new images and deletes
                displayValues.put("image", imageJson.toString());
            }
            if (json.optBoolean("ce", false)) {
                displayValues.put("chat", "true");
            } else {
                displayValues.put("chat", "false");
            }
            if (json.has("video_count") && json.getInt("video_count") > 0) {
                displayValues.put("video", json.optString("video"));
            }

            for (BaseField field : categoryRepository.getFields(category, FieldScope.INPUT)) {
                // Adds a value for fields whose key is not in defaultFieldKeys and does not start
                // with v, plus video. Because optString returns an empty string for absent keys,
                // every such field gets an entry.
                if (!Arrays.asList(defaultFieldKeys).contains(field.getCorresponding()) && (!field.getCorresponding().startsWith("v") || field.getCorresponding().equals("video")))
                    displayValues.put(field.getCorresponding(), json.optString(field.getCorresponding()));

                // Only fields that have a display value become FieldValue entries.
                if (displayValues.containsKey(field.getCorresponding())) {
                    FieldValue f = new FieldValue(field, displayValues.get(field.getCorresponding()));
                    fields2.add(f);
                }
            }
        }
    }


    public ArrayList<String> getImageUrls() {
        ArrayList<String> imageUrls;
        // No images unless there is a CDN prefix and a non-zero image count.
        if (cdnPrefix == null || sequence == 0) { // if the post doesn't have any images
            imageUrls = new ArrayList<>();
        } else {
            if (imageUrlFormat == null || managedImageUrlFormat == null) {
                imageUrlFormat = MetaUpdater.getImageTemplate();
                managedImageUrlFormat = MetaUpdater.getManageTemplate();
            }
            imageUrls = new ArrayList<>();

            // managed posts use the management url format, without the cdn prefix
            if (TextUtils.isEmpty(managementToken))
                for (int i = 0; i < sequence; i++) {
                    if (deletedImageIndexes.contains(i)) {
                        continue;
                    }

                    // Index 0 uses the bare token and later indexes add a suffix. For example,
                    // sequence 3 with index 1 deleted gives token and token.2.
                    imageUrls.add(String.format(Locale.US, imageUrlFormat, cdnPrefix, i == 0 ? token : token + "." + i));
                }
            else
                for (int i = 0; i < sequence; i++) {
                    if (deletedImageIndexes.contains(i)) {
                        continue;
                    }
                    imageUrls.add(String.format(Locale.US, managedImageUrlFormat, i == 0 ? token : token + "." + i));
                }

            // Uploaded images go last, after the CDN or managed images that survived.
            for (int i = 0; i < newImageTokens.size(); i++) {
                String uploadedImageToken = newImageTokens.get(i);
                imageUrls.add(String.format(Locale.US, MetaUpdater.getUploadedTemplate(), uploadedImageToken));
            }
        }

        return imageUrls;
    }

    /**
     * Returns null when there is no CDN prefix; otherwise the thumbnail URL uses the first image's
     * bare token.
     */
    public String getThumbnailUrl() {
        String thumbUrl = null;
        if (cdnPrefix != null) {
            if (thumbnailUrlFormat == null)
                thumbnailUrlFormat = MetaUpdater.getThumbnailTemplate();
            thumbUrl = String.format(Locale.US, thumbnailUrlFormat, cdnPrefix, token);
        }
        return thumbUrl;
    }

    public void updateContactInfo(JSONObject json) throws JSONException {
        email = readStringField("email", json);
        hint = readStringField("phone", json);
    }

    /**
     * An empty value becomes null and is not written back; a non-empty value is also copied into
     * the stored JSON when the post is stored.
     */
    private String readStringField(String key, JSONObject json) throws JSONException {
        String propertyValue = null;
        if (json.has(key)) {
            propertyValue = json.getString(key);
            if (TextUtils.isEmpty(propertyValue))
                propertyValue = null;
            else
                if (stored)
                    this.json.put(key, propertyValue);
        }
        return propertyValue;
    }

    /**
     * Unboxing throws NullPointerException unless both coordinates were read, so call this only
     * when hasCoordinates is true.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public void updatePriceSummary(Activity activity, Category category) {
        String temp;
        // Walks the inherited fields list, not fields2.
        if (fields.size() > 0) {
            for (FieldValue fieldValue : fields) {
                FieldOrganizer organizer = fieldValue.field.createOrganizer(activity, category);
                if (organizer instanceof PriceFieldOrganizer) {
                    PriceFieldOrganizer priceOrganizer = (PriceFieldOrganizer) organizer;
                    // Each price line is appended to the existing priceSummary, so repeated calls
                    // keep adding lines.
                    temp = !TextUtils.isEmpty(priceSummary) ? priceSummary : "";
                    // Integer.valueOf throws NumberFormatException for a non-numeric value. Each
                    // line reads Title: followed by the short value and a \r\n.
                    String price = priceOrganizer.getShortDisplayValue(Integer.valueOf(fieldValue.value)) + "\r\n";
                    String title = !TextUtils.isEmpty(fieldValue.field.getTitle()) ? fieldValue.field.getTitle() + ": " : "";

                    // Only price fields mapped to v09 or v10 add to the summary; other price
                    // fields are ignored.
                    if (fieldValue.field.getCorresponding().equals("v09")) {
                        priceSummary = temp + title + price;
                    } else if (fieldValue.field.getCorresponding().equals("v10")) {
                        priceSummary = temp + title + price;
                    }
                } else if (organizer instanceof PlaceFieldOrganizer && fieldValue.field.isListVisible()) {
                    // Each list-visible place field with a known venture overwrites location, so
                    // the last match wins.
                    Place venture = ((PlaceFieldOrganizer) organizer).getVenture(fieldValue.value);
                    if (venture != null) {
                        this.location = venture.getName();
                    }
                }
            }
        }
    }
}
