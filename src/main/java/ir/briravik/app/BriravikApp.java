/*
 * Application subclass that keeps a static reference to itself and, in onCreate, sets up app-wide
 * services one after another. These are the RxJava error handler, crash reporting keys,
 * attribution, the com.facebook setup, the API client, category and place data, meta loading,
 * fonts, push notifications, the chat service, and start-up analytics. Several steps share the
 * "briravik.pref" file, where flags such as "apprstd", "pifr" and "prvcty" carry state between
 * launches. restart sets "apprstd" so that the next onCreate skips the open-app event. The billing
 * and analytics holders are created lazily on first access.
 */
package ir.briravik.app;

import af.briravik.R;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.ab;
import com.facebook.l;
import com.google.android.gms.analytics.HitBuilders;
import com.onesignal.as;
import com.onesignal.at;
import com.onesignal.ba;

import ir.briravik.AppConfig;
import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.analytics.EventBuilder;
import ir.briravik.chat.service.ChatService;
import ir.briravik.chat.service.NetworkStateReceiver;
import ir.briravik.controller.billing.BillingHelper;
import ir.briravik.auth.AuthManager;
import ir.briravik.category.CategoryDatabaseHelper;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.c.location.Place;
import ir.briravik.download.MetaUpdater;
import ir.briravik.network.ApiClient;
import ir.briravik.notification.NotificationOpenHandler;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.FontUtils;
import ir.briravik.util.LifecycleTracker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketException;

public class BriravikApp extends Application {

    private static BriravikApp instance;

    private BillingHelper controller = null;
    private AnalyticsTracker analyticsHolder;

    /**
     * The instance is stored in the constructor, so getInstance works as soon as the framework
     * builds the Application object, even before onCreate.
     */
    public BriravikApp() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static BriravikApp getInstance() {
        return instance;
    }

    /**
     * Created on the first call and reused afterwards; there is no synchronization.
     */
    public final AnalyticsTracker getAnalyticsHolder() {
        if (analyticsHolder == null)
            analyticsHolder = new AnalyticsTracker();
        return analyticsHolder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Unwraps one level of UndeliverableException through getCause(). IO, socket and interrupt errors are
        // only logged. NullPointerException, IllegalArgumentException and IllegalStateException
        // are passed to the thread's uncaught handler, which crashes the app. Everything else is
        // logged.
        io.reactivex.functions.Consumer errorHandler = new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable t = (Throwable) o;
                if (t instanceof io.reactivex.exceptions.UndeliverableException)
                    t = t.getCause();
                if (t instanceof IOException || t instanceof SocketException) {
                    t.printStackTrace();
                } else if (t instanceof InterruptedException) {
                    t.printStackTrace();
                } else if ((t instanceof NullPointerException) || (t instanceof IllegalArgumentException)) {
                    t.printStackTrace();
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                } else if (t instanceof IllegalStateException) {
                    t.printStackTrace();
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                } else {
                    t.printStackTrace();
                }
            }
        };
        // Installed before the rest of setup, so Rx errors raised later in onCreate already go
        // through this handler.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(errorHandler);
        a.a.a.a.e.a(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        // These crash keys capture the device and session state at start-up only; this class never
        // refreshes them. "meta" falls back to 0 when no local meta version is stored.
        Crashlytics.getInstance().core.setUserIdentifier(DeviceInfo.getInstance().getDeviceId());
        Crashlytics.getInstance().core.setString("signed_in_status", AuthManager.getState().name());
        Crashlytics.getInstance().core.setBool("is_tablet", DeviceInfo.getInstance().isLargeTablet);
        Crashlytics.getInstance().core.setBool("is_on_wifi", DeviceInfo.isOffline());
        Crashlytics.getInstance().core.setString("net_type", DeviceInfo.getNetworkType());
        Crashlytics.getInstance().core.setString("net_operator", DeviceInfo.getOperatorName());
        Crashlytics.getInstance().core.setInt("meta", getSharedPreferences("briravik.pref", MODE_PRIVATE).getInt("local_meta_version", 0));

        String adjustAppToken = getString(R.string.adjust_app_token);
        AdjustConfig config = new AdjustConfig(this, adjustAppToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.SUPRESS);
        // Events are buffered instead of being sent one by one, and SDK logging is suppressed.
        config.setEventBufferingEnabled(true);
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // The com.facebook setup is skipped entirely below API 15.
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            l.a(getApplicationContext());
            com.facebook.a.j.a(this);
            l.c();
            l.a(ab.APP_EVENTS);
        }

        ApiClient.initialize2(this);
        CategoryDatabaseHelper.isUpToDate(this);
        PlaceDataSource.getInstance();

        // When the APK bundles a newer meta than the stored one, the bundled copy is loaded first.
        // checkNow runs in every case.
        if (DeviceInfo.getInstance().localMetaVersion < DeviceInfo.getInstance().latestIncludedMetaVersion) {
            MetaUpdater.loadBundled(null);
        }
        MetaUpdater.checkNow(true);
        AssetManager assetManager = getAssets();
        // FontUtils keeps both typefaces in static fields for the rest of the app. createFromAsset
        // throws if an asset is missing, which would stop onCreate here.
        FontUtils.defaultTypeface = Typeface.createFromAsset(assetManager, "font/IRANSansMobile_Light-4.1.ttf");
        FontUtils.customTypeface = Typeface.createFromAsset(assetManager, "font/briravik.ttf");
        // Replace the system serif typeface with the app font
        try {
            // The reflective write replaces the private static SERIF field. Any failure is only
            // logged, and the system serif font stays in place.
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, FontUtils.defaultTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        at config2 = as.a(this);
        as.c().h = false;
        config2.i = ba.a;
        config2.b = new NotificationOpenHandler(this);
        config2.f = true;
        as.a(config2);
        // "pifr" defaults to true, so this block runs only on the first launch, or after the
        // preferences are cleared. Storing false afterwards keeps it from running again.
        if (getSharedPreferences("briravik.pref", MODE_PRIVATE).getBoolean("pifr", true)) {
            as.a("user_id");
            as.j();
            getSharedPreferences("briravik.pref", MODE_PRIVATE).edit().putBoolean("pifr", false).apply();
        }
        if (AppConfig.chatEnabled && DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            startService(new Intent(this, ChatService.class));
            // State 2 with flag 1 is COMPONENT_ENABLED_STATE_DISABLED with DONT_KILL_APP, so
            // NetworkStateReceiver is turned off without stopping the process.
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, NetworkStateReceiver.class), 2, 1);
        }

        try {
            // "apprstd" is set by restart. A launch caused by restart therefore logs no open-app
            // event, and the flag is cleared so the following launch counts again.
            boolean reopen = getSharedPreferences("briravik.pref", MODE_PRIVATE).getBoolean("apprstd", false);
            if (!reopen)
                AnalyticsManager.getInstance().track(new EventBuilder().setAction("action_open_app"));
            else
                getSharedPreferences("briravik.pref", MODE_PRIVATE).edit().putBoolean("apprstd", false).apply();

            String previousCityId = getSharedPreferences("briravik.pref", MODE_PRIVATE).getString("prvcty", null);
            // A non-empty "prvcty" means a previous city id was stored. The event pairs that id
            // with the current stored city's name, or "" when there is none, and the key is
            // removed so the event fires only once. Any exception in this block is swallowed, so
            // analytics never stops start-up.
            boolean newCity = !TextUtils.isEmpty(previousCityId);
            if (newCity) {
                Place newRootPlace = PlaceDataSource.getInstance().getStoredCity();
                AnalyticsManager.getInstance().track(new EventBuilder().setAction("action_change_city").put("previous_city", previousCityId).put("new_city", newRootPlace != null ? newRootPlace.getName() : ""));
                getSharedPreferences("briravik.pref", MODE_PRIVATE).edit().remove("prvcty").apply();
            }
        } catch (Exception ex) {

        }

        // One LifecycleTracker receives both activity and component callbacks, from API 14 upward.
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            LifecycleTracker callbacks = new LifecycleTracker();
            registerActivityLifecycleCallbacks(callbacks);
            registerComponentCallbacks(callbacks);
        }
    }

    /**
     * The billing helper is created on the first call and reused afterwards.
     */
    public final BillingHelper getController() {
        if (controller == null) {
            controller = BillingHelper.getInstance(this);
        }
        return controller;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // R.bool.land can differ by configuration qualifier, so the flag is re-read after each
        // configuration change.
        DeviceInfo.getInstance().isLandscape = instance.getResources().getBoolean(R.bool.land);
    }

    @Override
    public void onTerminate() {
        CategoryDatabaseHelper.getInstance(this).close();
        // The stop hit is sent only if getAnalyticsHolder was called at least once, even though it
        // goes through the static tracker field.
        if (analyticsHolder != null)
            AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("appStart").setLabel("stop").build());
        super.onTerminate();
    }

    public final void restart(Intent intent) {
        // commit is used instead of apply because System.exit below ends the process, and an
        // asynchronous write could be lost.
        getSharedPreferences("briravik.pref", MODE_PRIVATE).edit().putBoolean("apprstd", true).commit();
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11. FLAG_ACTIVITY_NEW_TASK is required
        // because the start comes from an Application context.
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The pending activity start brings the app up in a new process, whose onCreate then finds
        // "apprstd" set.
        System.exit(2);
    }
}
