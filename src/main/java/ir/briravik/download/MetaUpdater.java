/*
 * Keeps the app's metadata (categories, their input fields, places, service URLs and client
 * version values) in a SQLite database and the "briravik.pref" preferences, loaded either from a
 * bundled raw resource or from the network. Both paths go through updateGuarded, which lets one
 * update run at a time and hands the parsed JSON to applyMeta. applyMeta replaces the three tables
 * in one transaction and commits the preference edits only when every step succeeds. checkIfDue
 * throttles network checks using "meta_last_check", requests the version after
 * "local_meta_version", and reschedules itself through a static Handler while attempts fail. The
 * static getters read back the stored URLs and templates, and notifyNewVersion acts on the version
 * values that applyMeta stored.
 */
package ir.briravik.download;

import af.briravik.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import ir.briravik.AppConfig;
import ir.briravik.app.BriravikApp;
import ir.briravik.app.ExpiredActivity;
import ir.briravik.category.CategoryDatabaseHelper;
import ir.briravik.category.CategoryRepository;
import ir.briravik.category.FieldValuesMapper;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.chat.ChatPreferences;
import ir.briravik.d.request.MetaRequest;
import ir.briravik.network.ApiClient;
import ir.briravik.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import com.android.volley.NoConnectionError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are created only inside updateGuarded, one per update, and are used for a single
 * applyMeta call.
 */
public class MetaUpdater {

    private static final String TAG = MetaUpdater.class.getName();
    /**
     * Target of every delete and insert; when the constructor gets null it falls back to the
     * category helper's writable database.
     */
    private final SQLiteDatabase database;
    private final SharedPreferences prefs;
    private final int localMetaVersion;
    private final Context context;
    /**
     * Set from config.meta_version during applyMeta; stays -1 until then.
     */
    private int metaVersion = -1;
    private boolean checked = false;
    /**
     * Process-wide flag, read and written only while holding the MetaUpdater class monitor.
     */
    private static boolean updating = false;

    private MetaUpdater(SQLiteDatabase database) {
        context = BriravikApp.getInstance();
        this.database = database == null ? CategoryDatabaseHelper
                .getInstance(BriravikApp.getInstance()).getWritableDatabase() : database;
        prefs = context.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        localMetaVersion = prefs.getInt("local_meta_version", 0);
    }

    // only one meta update runs at a time; the flag is cleared when the call that took it returns
    private static boolean updateGuarded(final SQLiteDatabase database, final JSONObject json) throws JSONException {
        // A second caller gets false without touching the database, which checkIfDue treats as a
        // reason to retry.
        if (!pushUpdateFlag())
            return false;
        try {
            return new MetaUpdater(database).applyMeta(json);
        } finally {
            // Runs even when applyMeta throws, so a failed update never leaves the flag set.
            popUpdateFlag();
        }
    }

    /**
     * Test-and-set under the class lock: returns true only to the caller that changed the flag
     * from false to true.
     */
    private static boolean pushUpdateFlag() {
        synchronized (MetaUpdater.class) {
            if (updating)
                return false;
            updating = true;
            return true;
        }
    }

    private static void popUpdateFlag() {
        synchronized (MetaUpdater.class) {
            updating = false;
        }
    }

    /**
     * Runs synchronously on the calling thread and returns true only if applyMeta succeeded; it
     * returns false when another update holds the flag or when the resource can't be read or
     * parsed.
     */
    public static boolean loadBundled(SQLiteDatabase database) {
        boolean[] updateResult = new boolean[1];
        try {

            InputStream in = BriravikApp.getInstance().getResources().openRawResource(R.raw.latest);
            final JSONObject json = readJson(in);
            updateResult[0] = updateGuarded(database, json);
        } catch (JSONException | IOException e) {
            // a broken bundled meta is reported as a failed update
        }
        return updateResult[0];
    }


    /**
     * Starts a check sequence at retry 0; with initial false it is still subject to the
     * elapsed-time throttle in checkIfDue.
     */
    public static void checkNow(boolean initial) {
        checkIfDue(initial, 0);
    }

    /**
     * Created with the looper of the thread that first loads this class; retries are posted to it,
     * and each retry then starts its own worker thread.
     */
    static final Handler handler = new Handler();

    /**
     * Compared with elapsed seconds, so a periodic check is due after 15000 s, about 4 h 10 min.
     */
    private static final int RELOAD_DELAY = 15000;
    /**
     * A sequence makes one first try plus at most 5 retries: retry values 0 to 4 schedule another
     * attempt, and 5 does not.
     */
    private static final int MAX_RETRY = 5;
    /**
     * One minute in milliseconds, the unit used by getRetryDelay.
     */
    private static final long TIME_MULTIPLIER = 60 * 1000;

    /**
     * The fetch runs on a new thread and only when the network is available and at least one of
     * these holds: enough time has passed, initial is set, or this call is a retry.
     */
    static void checkIfDue(final boolean initial, final int retry) {
        final Context context = BriravikApp.getInstance();
        final SharedPreferences sharedPreferences = context.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        long last = sharedPreferences.getLong("meta_last_check", 0);
        long now = System.currentTimeMillis();

        // Example: a last check 3 hours ago gives 10800 s, which is under 15000, so a non-initial
        // call with retry 0 does nothing.
        if ((((now - last) / 1000) >= RELOAD_DELAY || initial || retry != 0) && ApiClient.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean shouldRetry = true;
                    try {
                        // Asks for the version after the stored one; a stored 41 requests 42.json.
                        int current = sharedPreferences.getInt("local_meta_version", 0);
                        String metaUrl = String.format(Locale.ENGLISH, "https://meta.%1$s/static/meta/%2$s.json", "classifieds.example", current + 1);
                        final MetaRequest request = new MetaRequest(metaUrl);

                        JSONObject response = ApiClient.getInstance().execute(request);
                        // A successful apply stops the retries, while a false result from a busy
                        // flag keeps them going.
                        shouldRetry = !updateGuarded(null, response);

                    } catch (RuntimeException | ExecutionException e) {
                        // Retries continue only when the cause is a NoConnectionError. A RuntimeException with no
                        // cause stops retrying.
                        if (!(e.getCause() instanceof NoConnectionError))
                            shouldRetry = false;
                    } catch (InterruptedException e) {
                        // Interrupted, timeout and malformed-JSON failures are tracked and leave
                        // shouldRetry true, so they are retried.
                        BriravikApp.getInstance().getAnalyticsHolder().trackEvent("meta", "update", e.getClass().getSimpleName());
                    } catch (TimeoutException e) {
                        BriravikApp.getInstance().getAnalyticsHolder().trackEvent("meta", "update", e.getClass().getSimpleName());
                    } catch (JSONException e) {
                        BriravikApp.getInstance().getAnalyticsHolder().trackEvent("meta", "update", e.getClass().getSimpleName());
                    }

                    if (shouldRetry && retry < MAX_RETRY) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkIfDue(initial, retry + 1);
                            }
                        }, getRetryDelay(initial, retry));
                    }

                }
            }).start();
            // Written on the calling thread right after the worker starts, so the throttle window
            // counts from the attempt whether or not it succeeds.
            sharedPreferences.edit().putLong("meta_last_check", now).commit();
        }
    }


    /**
     * The delay in minutes is retry for initial checks and 2 × retry otherwise. Retry 3 waits 3
     * min when initial and 6 min when not, and retry 0 waits nothing.
     */
    public static int getRetryDelay(boolean initial, int retry) {
        int next;
        next = retry;
        if (!initial)
            next = (retry << 1);
        return next * (int)TIME_MULTIPLIER;
    }

    /**
     * checks the version of the new apk, if the version is bigger than the installed one, puts it to the preferences
     * and sent a new notification
     *
     * @return true if an update is required
     */
    public static boolean notifyNewVersion() {
        Context c = BriravikApp.getInstance();
        SharedPreferences sp = c.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        // Both values are written by applyMeta. The default -1 never exceeds the installed
        // version, so no update is reported before any meta has been applied.
        int compatVersion = sp.getInt("compatibility_version", 0);
        int newApkVersion = sp.getInt("new_apk_version", -1);

        PackageManager pm = c.getPackageManager();
        // Stays -1 if the package lookup fails, so any stored apk version of 0 or more then counts
        // as newer.
        int installedAppVersion = -1;
        try {
            PackageInfo pInfo = pm.getPackageInfo(BriravikApp.getInstance().getPackageName(), 0);
            installedAppVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            //ignored
        }
        boolean newUpdateAvailable = newApkVersion > installedAppVersion;
        boolean updateRequired = false;
        // A compatibility version above this fixed code forces the expired screen and takes
        // precedence over the optional-update notification.
        if (compatVersion > 229605011) {
            updateRequired = true;
            Intent expiredIntent = new Intent(c, ExpiredActivity.class);
            // Android needs this flag when an activity is started from a non-activity context.
            expiredIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            expiredIntent.putExtra("update_compat_version", newApkVersion);
            expiredIntent.putExtra("force_update", true);
            c.startActivity(expiredIntent);
        } else if (newUpdateAvailable) {
            // Remembered for other readers; the last branch resets it to false when no newer apk
            // is known.
            sp.edit().putBoolean("has_new_update", true).commit();
            NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            String title = c.getString(R.string.notification_new_briravik_title);
            String body = c.getString(R.string.notification_new_briravik_body);
            Intent intent = new Intent(c, ExpiredActivity.class);
            intent.putExtra("update_compat_version", newApkVersion);
            intent.putExtra("force_update", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(c, 0, intent, 0);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.ic_stat_notif)
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setColor(c.getResources().getColor(R.color.red_high))
                    .setWhen(System.currentTimeMillis());
            Notification notif = notificationBuilder.build();
            notif.defaults |= Notification.DEFAULT_VIBRATE;
            notif.defaults |= Notification.DEFAULT_SOUND;
            // Uses the fixed id 1, so a newer notice replaces an earlier one instead of stacking.
            notificationManager.notify(1, notif);
        } else {
            sp.edit().putBoolean("has_new_update", false).commit();
        }
        return updateRequired;
    }

    /**
     * Reads the whole stream with the platform default charset and joins lines without their
     * breaks, which JSON tolerates. The stream is closed after a full read, and parse errors
     * surface as JSONException.
     */
    public static JSONObject readJson(InputStream src) throws JSONException, IOException {
        InputStreamReader isr = new InputStreamReader(src);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder builder = new StringBuilder();
        String temp;
        while ((temp = br.readLine()) != null) {
            builder.append(temp);
        }
        src.close();
        return new JSONObject(builder.toString());
    }



    /**
     * If a required key is missing, the get call throws and endTransaction rolls back the deletes
     * and inserts. The editor is then never committed, so stored prefs keep their old values.
     * Returns true only after setTransactionSuccessful.
     */
    private boolean applyMeta(final JSONObject json) throws JSONException {
        boolean ok = false;
        database.beginTransaction();
        try {

            database.delete(PlaceDataSource.getTableName(), null, null);
            database.delete(CategoryRepository.getTableName(), null, null);
            database.delete("fields", null, null);


            SharedPreferences.Editor editor = prefs.edit();
            JSONObject config = json.getJSONObject("config");
            editor.putString("crncy", config.getString("currency_name"));
            JSONObject clients = config.getJSONObject("clients");


            JSONObject android = clients.getJSONObject("android");
            metaVersion = config.getInt("meta_version");
            editor.putInt("compatibility_version", android.getInt("version"));

            JSONArray latest = android.getJSONArray("latest");
            // latest holds, in order, the apk version code, the file size and the file hash.
            editor.putInt("new_apk_version", latest.getInt(0));
            editor.putLong("new_apk_file_size", latest.getLong(1));
            editor.putString("new_apk_file_hash", latest.getString(2));

            // Maps keys of config.urls to preference names. Unlisted keys are ignored, and listed
            // keys absent from the JSON keep their previously stored value.
            Map<String, String> urlsMap = new HashMap<>();
            urlsMap.put("UPLOAD_GATEWAY", "upload_gateway");
            urlsMap.put("JSONRPC_LIST", "jsonrpc_list");
            urlsMap.put("JSONRPC_CATEGORY_SUGGESTION", "jsonrpc_category_suggestion");
            urlsMap.put("JSONRPC_PREDICTION", "jsonrpc_prediction");
            urlsMap.put("JSONRPC_VIEW", "jsonrpc_view");
            urlsMap.put("JSONRPC_POST", "jsonrpc_view_post");
            urlsMap.put("JSONRPC_SUBMIT", "jsonrpc_submit");
            urlsMap.put("JSONRPC_AUTH", "jsonrpc_auth");
            urlsMap.put("JSONRPC_BUSINESS_CARD", "jsonrpc_business");
            urlsMap.put("JSONRPC_BUSINESS_CARD_POST_LIST", "jsonrpc_business_post_list");
            urlsMap.put("IMAGE_TEMPLATE", "image_template");
            urlsMap.put("MANAGE_TEMPLATE", "manage_template");
            urlsMap.put("THUMBNAIL_TEMPLATE_NEW", "thumbnail_template");
            urlsMap.put("THUMBNAIL_TEMPLATE_WEBP_SMALL", "thumbnail_template_webp_small");
            urlsMap.put("THUMBNAIL_TEMPLATE_WEBP_LARGE", "thumbnail_template_webp_large");
            urlsMap.put("UPLOADED_TEMPLATE", "uploaded_template");
            urlsMap.put("BASE_WEB_URL", "base_web_url");
            urlsMap.put("DYNAMIC_STATS_ENDPOINT", "dynamic_stats_endpoint");
            urlsMap.put("GUARD_CAPTCHA_GATEWAY", "guard_url");

            JSONObject urls = config.getJSONObject("urls");
            for (Iterator<String> iterator = urls.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String url = urls.getString(key);
                String shareKey = urlsMap.get(key);
                if (shareKey != null) {
                    if (shareKey.equals("jsonrpc_prediction")) {
                        // Fills the first format placeholder with 1, so a template ending
                        // "/%d/predict" becomes "/1/predict"; a URL with no placeholder passes
                        // through unchanged.
                        url = String.format(url, 1);
                    }
                    editor.putString(shareKey, url);
                }
            }

            // Written straight to ChatPreferences, outside the editor and the transaction, so it
            // stays applied even if a later step throws.
            if (config.optInt("chat_feature", 0) == 1)
                ChatPreferences.setChatRegistered(context, true);
            else
                ChatPreferences.setChatRegistered(context, false);

            // Debug builds insert one extra chat text field with level cat0, ahead of the
            // downloaded fields.
            if (AppConfig.DEBUG) {
                JSONObject chatInputField = new JSONObject();
                chatInputField.put("title", context.getString(R.string.chat));
                chatInputField.put("hint", "");
                chatInputField.put("category_id", 0);
                chatInputField.put("corresponding", "chat");
                chatInputField.put("input_ordering", 1030);
                chatInputField.put("filter_ordering", 0x7FFF);
                chatInputField.put("view_type", "c");
                chatInputField.put("type", "text");
                chatInputField.put("min", 4);
                chatInputField.put("max", 50);
                chatInputField.put("level", "cat0");
                database.insert("fields", null, FieldValuesMapper.toContentValues(chatInputField));
            }

            // Places must be inserted before buildCache, which reads them through the same
            // database while the transaction is still open.
            insertCategories(json.getJSONArray("categories"));
            insertPlaces(json.getJSONArray("places"));
            PlaceDataSource.getInstance().buildCache(database);

            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // Both in-memory versions are set to the applied meta version before the user agent is
            // rebuilt.
            deviceInfo.localMetaVersion = deviceInfo.latestIncludedMetaVersion = metaVersion;

            editor.putInt("local_meta_version", metaVersion);
            editor.commit();
            // The user agent reads the stored version, so it is rebuilt after the commit.
            deviceInfo.updateUserAgent();
            database.setTransactionSuccessful();
            ok = true;
        } finally {
            database.endTransaction();

        }
        return ok;
    }

    /**
     * Each field row copies its category's level. A category whose level is cat0 adds only its
     * fields; any other, including one with no level (optString gives ""), also gets a category
     * row.
     */
    private void insertCategories(JSONArray categories) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray fields = category.getJSONArray("fields");
            String level = category.optString("level");
            for (int j = 0; j < fields.length(); j++) {
                JSONObject field = fields.getJSONObject(j);
                field.put("level", level);
                database.insert("fields", null, FieldValuesMapper.toContentValues(field));
            }

            if (!"cat0".equals(category.optString("level")))
            {
                // Removed so the fields array is not part of the category row; this changes the
                // JSON object in place.
                category.remove("fields");
                database.insert(CategoryRepository.getTableName(), null, CategoryRepository.toContentValues(category));
            }
        }
    }

    /**
     * One row per place, in array order; an empty array leaves the freshly cleared table empty.
     */
    private void insertPlaces(JSONArray places) throws JSONException {
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            database.insert(PlaceDataSource.getTableName(), null, PlaceDataSource.toContentValues(place));
        }
    }

    public static String getBaseWebUrl() {
        // Returned until an applied meta has stored base_web_url.
        String defaultUrl = String.format(Locale.ENGLISH, "http://%s/", "classifieds.example");
        SharedPreferences shared = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        return shared.getString("base_web_url", defaultUrl);
    }

    public static String getImageTemplate() {
        SharedPreferences shared = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        // Returns null until an applied meta supplied image_template; the following getters behave
        // the same way for their own keys.
        return shared.getString("image_template", null);
    }

    public static String getManageTemplate() {
        SharedPreferences shared = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        return shared.getString("manage_template", null);
    }

    public static String getThumbnailTemplate() {
        SharedPreferences shared = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        String thumbnailTemplate;
        // On API 18 and above the small WebP template is preferred, falling back to the plain
        // template when no WebP one is stored.
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2))
            thumbnailTemplate = shared.getString("thumbnail_template_webp_small", shared.getString("thumbnail_template", null));
        else
            thumbnailTemplate = shared.getString("thumbnail_template", null);
        return thumbnailTemplate;
    }

    public static String getUploadedTemplate() {
        SharedPreferences shared = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        return shared.getString("uploaded_template", null);
    }

    public static String getDynamicStatsEndpoint() {
        SharedPreferences shared = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        return shared.getString("dynamic_stats_endpoint", null);
    }

    public static String getGuardUrl(String token) {
        SharedPreferences shared = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        String base = shared.getString("guard_url", null);
        // Appends the token as the only query parameter; a null or empty token returns the stored
        // URL unchanged.
        if (!TextUtils.isEmpty(token)) {
            base += "?token=" + token;
        }
        return base;
    }

    /**
     * Passing null makes the constructor use the category helper's database.
     */
    public static void reload() {
        resetAndUpdate(null);
    }

    /**
     * Zeroing the stored version first makes the bundled meta the base. If it applies, the network
     * check asks for its meta_version + 1; if it fails, the version stays 0 and the check requests
     * 1.json.
     */
    public static void resetAndUpdate(final SQLiteDatabase database) {
        BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).edit().putInt("local_meta_version", 0).commit();
        loadBundled(database);
        checkIfDue(true, 0);
    }
}
