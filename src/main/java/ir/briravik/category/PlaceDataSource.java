/*
 * Keeps a singleton cache of the place2 rows of the places table, answers deeper lookups straight
 * from the database, and keeps the user's saved city and venture ids in shared preferences.
 * getInstance creates the instance from the application context and rebuilds the cache whenever it
 * is null or empty, so placesById and orderedIds are filled only after such a build succeeds.
 * Below the cached level, place3 rows point to a place through container_id, and place4 rows point
 * to those place3 rows. storeCity saves a city id, clears the saved venture ids, then looks on a
 * new thread for the nearest place4 under that city.
 */
package ir.briravik.category;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.c.location.Place;
import ir.briravik.controller.adapter.PlaceCursor;
import ir.briravik.controller.listeners.ItemSelectListener;
import ir.briravik.util.JsonUtils;
import ir.briravik.util.LocationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDataSource {
    private static final String TAG = PlaceDataSource.class.getName();
    /**
     * Only id and data are read back; the other columns written by toContentValues serve the level
     * filters and the input_ordering sort in queries.
     */
    private static final String[] COLUMNS = {"id", "data"};

    public static String getTableName() {
        return "places";
    }

    /**
     * id, level and ordering are required and throw JSONException when absent, container_id
     * defaults to 0, and the whole object is kept as text in data so each row can be rebuilt into
     * a Place.
     */
    public static ContentValues toContentValues(JSONObject placeJsonObject) throws JSONException {
        ContentValues cv = new ContentValues();
        cv.put("id", placeJsonObject.getInt("id"));
        cv.put("container_id", placeJsonObject.optInt("container_id", 0));
        cv.put("level", placeJsonObject.getString("level"));
        cv.put("input_ordering", placeJsonObject.getInt("ordering"));
        cv.put("data", placeJsonObject.toString());
        return cv;
    }

    /**
     * Static, so it outlives any instance; it is notified at the end of every cache build.
     */
    protected static ItemSelectListener listener;
    /**
     * Cached place ids in input_ordering order; isWithinRange takes a position into this array.
     */
    public int[] orderedIds;
    public Map<Integer, Place> placesById;
    /**
     * Coarse accuracy, used only to ask whether any enabled location provider exists.
     */
    private static final Criteria criteria = new Criteria();

    static {
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    }

    private final CategoryDatabaseHelper dbHelper;
    final Context context;
    private static PlaceDataSource instance;
    private Location lastLocation;
    public int selectedPosition = -1;

    private PlaceDataSource(Context context) {
        dbHelper = CategoryDatabaseHelper.getInstance(context);
        this.context = context;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(criteria, true);
        // Without an enabled provider lastLocation stays null, and since it is assigned only here,
        // isWithinRange then returns false for every position.
        if (provider == null) {//location is unavailable
        } else {
            lastLocation = LocationUtils.getBestLastKnownLocation(this.context);
        }

    }

    /**
     * The build is retried on each call while the cache is empty, for example when the table had
     * no place2 rows yet. An IllegalStateException from the database is tracked as an analytics
     * event and the instance is still returned, so placesById can be null afterwards.
     */
    public synchronized static PlaceDataSource getInstance() {
        if (instance == null)
            instance = new PlaceDataSource(BriravikApp.getInstance());

        // If there is no data in memory, build cache from database
        if (instance.placesById == null || instance.placesById.size() == 0) {
            try {
                instance.buildCache(instance.dbHelper.getReadableDatabase());
            } catch (IllegalStateException ex) {
                BriravikApp.getInstance().getAnalyticsHolder();
                AnalyticsTracker.trackEvent("Error", "PlaceDataSource", "buildCityCache");
            }
        }

        return instance;
    }

    /**
     * The listener is set before getInstance so that a cache build started by this call already
     * notifies it.
     */
    public synchronized static PlaceDataSource initWithListener(ItemSelectListener listener) {
        PlaceDataSource.listener = listener;
        return PlaceDataSource.getInstance();
    }

    /**
     * Replaces the cache with all place2 rows, keeping their input_ordering order in orderedIds.
     */
    public final synchronized void buildCache(SQLiteDatabase db) {
        final Map<Integer, Place> idCityMap = new TreeMap<>();
        String[] selectionList3 = {"place2"};
        Cursor cursor = db.query(getTableName(), COLUMNS,
                "level = ? ", selectionList3, null, null, "input_ordering");
        cursor.moveToFirst();
        // Arrays are sized by row count and ind advances even when a row's JSON fails to parse, so
        // that slot stays 0 in orderedIds and null in idsForSort.
        orderedIds = new int[cursor.getCount()];
        Integer[] idsForSort = new Integer[cursor.getCount()];
        int ind = 0;
        while (!cursor.isAfterLast()) {
            try {
                int id = cursor.getInt(0);
                Place place = new Place(new JSONObject(cursor.getString(1)));
                idCityMap.put(id, place);
                orderedIds[ind] = id;
                idsForSort[ind] = id;
            } catch (JSONException e) {
            }
            cursor.moveToNext();
            ind++;
        }
        cursor.close();
        Arrays.sort(idsForSort, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                int lhsRadius = idCityMap.get(lhs).getRadius();
                int rhsRadius = idCityMap.get(rhs).getRadius();
                return lhsRadius - rhsRadius;
            }
        });
        // The map is assigned only after it is filled, and the listener is told after that.
        placesById = idCityMap;
        if (listener != null)
            listener.onItemSelected();
    }

    /**
     * Counts place4 rows two levels below the place. It first collects the ids of the place's
     * place3 children, then counts place4 rows whose container_id is any of them. For children 5
     * and 9 the second selection is level = ? AND (container_id = 5 OR container_id = 9). With no
     * place3 children it returns 0 and skips the second query.
     */
    public final int countChildren(Place place) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selectionList1 = {"place3", String.valueOf(place.getId())};
        Cursor cursor = db.query(getTableName(), COLUMNS,
                "level = ?  AND container_id = ? ", selectionList1, null, null,
                "input_ordering");

        cursor.moveToFirst();
        String divider = "";
        StringBuilder idParam = new StringBuilder();
        while (!cursor.isAfterLast()) {
            // Child ids are written into the selection text, while the level is passed as a bound
            // argument.
            idParam.append(divider).append("container_id = ").append(cursor.getString(0));
            divider = " OR ";
            cursor.moveToNext();
        }
        cursor.close();
        int count = 0;
        if (idParam.length() != 0) {
            String selection2 = String.format("level = ?  AND (%s)",
                    idParam.toString());
            String[] selectionList2 = {"place4"};
            cursor = db.query(getTableName(), COLUMNS,
                    selection2, selectionList2, null, null,
                    "input_ordering");
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the place4 rows under the place's place3 children whose names match the query as a
     * prefix, in input_ordering order, or an empty list when there are no place3 children. An
     * empty query matches every child that parses, because any string starts with the empty
     * string, and storeCity relies on this.
     */
    public final List<Place> searchChildren(Place place, String query) {
        List<Place> cities = new ArrayList<Place>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selectionList3 = {"place3", String.valueOf(place.getId())};
        Cursor cursor = db.query(getTableName(), COLUMNS,
                "level = ?  AND container_id = ? ", selectionList3, null, null,
                "input_ordering");

        cursor.moveToFirst();
        String divider = "";
        StringBuilder idParam = new StringBuilder();
        while (!cursor.isAfterLast()) {
            idParam.append(divider).append("container_id = ").append(cursor.getString(0));
            divider = " OR ";
            cursor.moveToNext();
        }
        cursor.close();
        if (idParam.length() == 0)
            return cities;

        String selection = String.format("level = ?  AND (%s)",
                idParam.toString());
        String[] selectionList2 = {"place4"};
        cursor = db.query(getTableName(), COLUMNS,
                selection, selectionList2, null, null,
                "input_ordering");

        cursor.moveToFirst();
        // U+0622 is replaced with U+0627 in both the query and each name, so either character form
        // matches the other.
        String separator = String.valueOf((char) Integer.parseInt("0627", 16));
        String preparedQuery = query.replaceAll("\\u0622", separator);
        while (!cursor.isAfterLast()) {
            try {
                Place child = new Place(new JSONObject(cursor.getString(1)));
                String cityName = child.getName();
                // Parentheses and zero-width non-joiners become spaces, so names split into words
                // at them. A child matches when any word or the whole cleaned name starts with the
                // query; query "Ab" matches "Xy (Abc)" through the word "Abc".
                String afterOperation = cityName.replaceAll("\\(", " ");
                afterOperation = afterOperation.replaceAll("\\)", " ");
                afterOperation = afterOperation.replaceAll("\\u200C", " ");
                afterOperation = afterOperation.replaceAll("\\u0622", separator);
                String[] splittedWords = afterOperation.split(" ");
                for (String word : splittedWords)
                    if (word.startsWith(preparedQuery) || afterOperation.startsWith(preparedQuery)) {
                        cities.add(child);
                        break;
                    }

            } catch (JSONException ignored) {
            }
            cursor.moveToNext();
        }
        cursor.close();
        return cities;
    }

    /**
     * Needs a built cache; placesById is null until a build runs.
     */
    public final int getPlaceCount() {
        return placesById.size();
    }

    /**
     * Compares the distance in metres from Location.distanceBetween with the place's radius, so
     * the radius is read as metres.
     */
    public final boolean isWithinRange(int position) {
        if (lastLocation == null)
            return false;

        Place place = placesById.get(orderedIds[position]);

        float distance[] = new float[1];
        Location.distanceBetween(place.getLat(), place.getLng(),
                lastLocation.getLatitude(), lastLocation.getLongitude(), distance);
        return distance[0] < place.getRadius();
    }

    /**
     * Reads one place of any level straight from the table, bypassing the cache. It returns null
     * when the id is absent or its JSON fails to parse.
     */
    public final Place getPlaceById(int id) {
        Place place = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selectionList = {String.valueOf(id)};
        Cursor cursor = db.query(getTableName(), COLUMNS,
                "id = ? ", selectionList, null, null,
                "input_ordering");
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            try {
                place = new Place(new JSONObject(cursor.getString(1)));
            } catch (JSONException ignored) {
            }
        }
        cursor.close();
        return place;
    }

    /**
     * Looks the saved id up in the cache only, so a saved id that is not a cached place2, or the
     * default -1, yields null.
     */
    public final Place getStoredCity() {
        SharedPreferences userDetails = context.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        int id = userDetails.getInt("stored_city_id", -1);
        if (placesById.containsKey(id))
            return placesById.get(id);
        else
            return null;
    }

    public final void storeCity(int id) {
        SharedPreferences userDetails = context.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putInt("stored_city_id", id);
        // commit writes synchronously, so the reads that follow see the new city and the cleared
        // venture ids.
        editor.commit();
        userDetails = context.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        // With the venture ids removed, getStoredVentureIds below returns an empty list, so
        // currentPlace stays null and the background search always starts.
        userDetails.edit().remove("stored_filter_venture_ids").commit();
        final Place selected = getStoredCity();
        List<Integer> storedVentureIds = getStoredVentureIds();
        Place currentPlace = null;
        if (storedVentureIds != null && !storedVentureIds.isEmpty()) {
            int targetId = storedVentureIds.get(0);
            String startCharacters[] = {""};
            currentPlace = getPlaceById(targetId);
        }
        if (currentPlace == null || currentPlace.json.optInt("container_id") != selected.getId())
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlaceCursor venturesCursor = new PlaceCursor(context, selected, "");
                    if (venturesCursor.getCount() == 0)
                        return;
                    Location location = LocationUtils.getBestLastKnownLocation(context);
                    if (location == null)
                        return;
                    int count = venturesCursor.getCount();
                    if (count == 0)
                        return;
                    Place place = null;
                    float min = 10000;
                    PlaceDataSource source = PlaceDataSource.getInstance();
                    List<Place> ventures = source.searchChildren(selected, "");
                    for (Place it : ventures) {
                        float distance[] = new float[1];
                        Location.distanceBetween(location.getLatitude(), location.getLongitude(), it.getLat(), it.getLng(), distance);
                        if (distance[0] < min) {
                            min = distance[0];
                            place = it;
                        }
                    }
                    if (place != null) {
                        ArrayList<Integer> ids = new ArrayList<>();
                        ids.add(place.getId());
                        storeVentureIds(ids);
                    }
                }
            }).start();
    }

    /**
     * Parses the saved JSON array of ids and returns an empty list when nothing is saved.
     */
    public final List<Integer> getStoredVentureIds() {
        SharedPreferences userDetails = context.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        String jsonString = userDetails.getString("stored_filter_venture_ids", "");
        if (!TextUtils.isEmpty(jsonString))
            return JsonUtils.fromJsonString(jsonString);
        else
            return new ArrayList<>();
    }

    /**
     * Overwrites the saved list with a JSON array string; apply writes to disk in the background,
     * unlike the commit calls in storeCity.
     */
    public final synchronized void storeVentureIds(List<Integer> ids) {
        SharedPreferences userDetails = context.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor commit = userDetails.edit();
        JSONArray array = JsonUtils.toJsonArray(ids);
        commit.putString("stored_filter_venture_ids", array.toString());
        commit.apply();
    }
}
