/*
 * Gathers device, app and network facts for requests and logs. A lazily created singleton reads,
 * once at construction, the app version, a persistent random device id, the mobile country and
 * network codes, the stored meta versions and the screen-size flags. updateUserAgent packs these
 * with build and display data into a pipe-separated string and installs it as the http.agent
 * system property. Static helpers query connectivity, the operator, the IP address, the stored gcm
 * id and installed packages on each call. Persisted values live in the shared preferences file
 * "briravik.pref".
 */
package ir.briravik.util;

import af.briravik.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import ir.briravik.app.BriravikApp;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.download.MetaUpdater;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;

public final class DeviceInfo {


    /**
     * Matches a run of digits in parentheses at the very end of a string; for example "Item (12)"
     * captures "12".
     */
    private static final Pattern trailingNumberPattern = Pattern.compile("\\(([\\d]+)\\)$", Pattern.UNICODE_CASE);
    /**
     * Set by the first getInstance call and kept for the rest of the process.
     */
    private static DeviceInfo instance;
    /**
     * Display density factor used by dpToPx; 1.0 only until the static block below replaces it at
     * class load.
     */
    public static float density = 1.0f;
    public int versionCode = 0;
    public String versionName = "";
    /**
     * Null until loadOrCreateDeviceId runs in the constructor; getDeviceId reports null as the
     * text "null".
     */
    private String deviceId = null;
    public boolean isLargeTablet = false;
    public boolean isXLargeTablet = false;
    public boolean isLandscape = false;
    public String userAgent;

    /**
     * Both codes stay 0 when the operator string is missing, has three or fewer characters, or is
     * not numeric.
     */
    private int mobileCountryCode = 0;
    private int mobileNetworkCode = 0;
    public int localMetaVersion;
    /**
     * Read once from preferences at construction and fixed afterwards, since it is final.
     */
    private final int compatibilityVersion;
    /**
     * A stored 0 means not yet known; the constructor then reads the value from the bundled raw
     * resource and stores it.
     */
    public int latestIncludedMetaVersion;

    static {
        // BriravikApp.getInstance() must already return the app when this class is first loaded.
        density = BriravikApp.getInstance().getResources().getDisplayMetrics().density;
    }

    private DeviceInfo() {
        final BriravikApp briravikApp = BriravikApp.getInstance();
        try {
            final PackageInfo pi = briravikApp.getPackageManager().getPackageInfo(briravikApp.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
                // PackageInfo.versionName can be null, so it is replaced by an empty string, which
                // keeps null out of userAgent and out of callers.
                if (versionName == null) {
                    versionName = "";
                }
                versionCode = pi.versionCode;
            }
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // Must run before updateUserAgent, which embeds deviceId in the string it builds.
        loadOrCreateDeviceId();

        final TelephonyManager telephonyManager = ((TelephonyManager) briravikApp.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            final String networkOperator = telephonyManager.getNetworkOperator();
            if (networkOperator != null) {
                try {
                    // The operator string is split after its first three characters: those give
                    // the country code and the rest the network code. For example, "12345" gives
                    // 123 and 45.
                    if (networkOperator.length() > 3) {
                        mobileCountryCode = Integer.parseInt(networkOperator
                                .substring(0, 3));
                        mobileNetworkCode = Integer.parseInt(networkOperator
                                .substring(3));
                    }
                } catch (final Exception e) {
                    // A non-numeric part resets both codes, so they are never left half set.
                    mobileCountryCode = 0;
                    mobileNetworkCode = 0;
                }
            }
        }
        final SharedPreferences sharedPreferences = briravikApp.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        localMetaVersion = sharedPreferences.getInt("local_meta_version", 0);
        compatibilityVersion = sharedPreferences.getInt("compatibility_version", 0);
        latestIncludedMetaVersion = sharedPreferences.getInt("latestIncludedMetaVersion", 0);
        try {
            // Only a run with no stored value parses the raw JSON; later runs find the value in
            // preferences.
            if (latestIncludedMetaVersion == 0) {
                // Takes config.meta_version from the bundled raw resource, parsed through
                // MetaUpdater.readJson.
                latestIncludedMetaVersion = MetaUpdater.readJson(briravikApp.getResources().openRawResource(R.raw.latest)).getJSONObject("config").getInt("meta_version");
                // commit writes synchronously, so the value is on disk before construction
                // finishes.
                sharedPreferences.edit().putInt("latestIncludedMetaVersion", latestIncludedMetaVersion).commit();
            }
        } catch (IOException | JSONException ex) {
            // On a read or parse failure the value stays 0 and is not stored, so the next
            // construction tries again.
            Log.e(getClass().getName(), "Problem in loading latestIncludedMetaVersionString", ex);
        }

        // These flags come from boolean resources, so they follow the resource qualifiers of the
        // configuration active at construction; they are read only here.
        isLargeTablet = briravikApp.getResources().getBoolean(R.bool.large_tablet);
        isXLargeTablet = briravikApp.getResources().getBoolean(R.bool.xlarge_tablet);
        isLandscape = briravikApp.getResources().getBoolean(R.bool.land);
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Maps the current operator code, country digits followed by network digits, to a carrier-name
     * string resource for a fixed set of codes. Any other code is returned as the raw code text,
     * and a null code gives the not_available string.
     */
    public static String getOperatorName() {
        final BriravikApp briravikApp = BriravikApp.getInstance();
        final String carrierName;
        final TelephonyManager manager = ((TelephonyManager) BriravikApp.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE));
        final String networkOperator = manager.getNetworkOperator();
        if (networkOperator != null) {
            switch (networkOperator) {
                case "43211":
                    carrierName = briravikApp.getString(R.string.MCI);
                    break;
                case "42402":
                    carrierName = briravikApp.getString(R.string.Etisalat);
                    break;
                case "28601":
                    carrierName = briravikApp.getString(R.string.Turkcell);
                    break;
                case "43220":
                    carrierName = briravikApp.getString(R.string.Rightel);
                    break;
                case "43232":
                    carrierName = briravikApp.getString(R.string.Taliya);
                    break;
                case "43270":
                    carrierName = briravikApp.getString(R.string.TCI);
                    break;
                case "26207":
                    carrierName = briravikApp.getString(R.string.O2_Germany);
                    break;
                case "43235":
                    carrierName = briravikApp.getString(R.string.Irancell);
                    break;
                default:
                    carrierName = networkOperator;
                    break;

            }
        } else {
            carrierName = briravikApp.getString(R.string.not_available);
        }
        return carrierName;
    }

    /**
     * Describes the active network with one of these strings: "WIFI"; a mobile generation label
     * followed by the raw subtype number in parentheses; "UNKNOWN MOBILE NETWORK"; or "NOT
     * CONNECTED". Other connected types, and any exception, keep "NONE".
     */
    public static String getNetworkType() {
        String info = "NONE";
        try {
            final ConnectivityManager cm = (ConnectivityManager) BriravikApp
                    .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    info = "WIFI";
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    final int networkType = activeNetwork.getSubtype();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            info = "2G" + " (" + networkType + ")";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            info = "3G" + " (" + networkType + ")";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            info = "4G" + " (" + networkType + ")";
                            break;
                        default:
                            info = "UNKNOWN MOBILE NETWORK";
                            break;
                    }
                }
            } else {
                info = "NOT CONNECTED";
            }
        } catch (final Exception e) {
        }
        return info;
    }




    /**
     * Reports offline only when the mobile network is neither connected nor connecting; the Wi-Fi
     * state is not checked. If the lookup throws, for example because no mobile network info
     * exists, the stack trace is printed and false is returned.
     */
    public static boolean isOffline() {
        boolean offline = false;
        try {
            final ConnectivityManager cm = (ConnectivityManager) BriravikApp.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (!networkInfo.isConnectedOrConnecting()) {
                offline = true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return offline;
    }

    /**
     * Reuses the id stored under "device_id". Only when none exists is a new id made from a random
     * UUID and stored, so the id survives restarts but not cleared app data.
     */
    private synchronized void loadOrCreateDeviceId() {
        final SharedPreferences sharedPreferences = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        deviceId = sharedPreferences.getString("device_id", null);

        if (deviceId == null) {
            final UUID uuid = UUID.randomUUID();
            // uuidLow holds the UUID's most significant 64 bits and uuidHigh its least significant
            // 64 bits.
            final long uuidLow = uuid.getMostSignificantBits();
            final long uuidHigh = uuid.getLeastSignificantBits();
            final byte[] bytes = new byte[16];
            // Writes the most significant bits big-endian into bytes 0 to 7: i = 0 takes bits 56
            // to 63 and i = 7 takes bits 0 to 7.
            for (int i = 0; i < 8; ++i)
                bytes[i] = (byte) (uuidLow >>> ((7 - i) * 8));

            // The shift distance here is negative, but Java uses only its low six bits. For i = 8,
            // -8 acts as 56, and for i = 15, -64 acts as 0, so bytes 8 to 15 are also big-endian.
            for (int i = 8; i < 16; ++i)
                bytes[i] = (byte) (uuidHigh >>> ((7 - i) * 8));

            // The 16 bytes are encoded with ByteEncoder and cut to at most 31 characters before
            // being stored.
            deviceId = ByteEncoder.encode(bytes);
            if (deviceId.length() > 31) {
                deviceId = deviceId.substring(0, 31);
            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("device_id", deviceId);
            // commit writes synchronously, so the id is persisted before the constructor goes on.
            editor.commit();
        }
    }

    public String getDeviceId() {
        // Returns the literal text "null" rather than a null reference when no id was loaded.
        return deviceId == null ? "null" : deviceId;
    }

    /**
     * Rebuilds the user-agent string and sets it as the process-wide http.agent system property.
     * Values are read at call time, so the property reflects the meta version and the stored city
     * only as of the last call.
     */
    public void updateUserAgent() {
        final BriravikApp briravikApp = BriravikApp.getInstance();
        // Reads local_meta_version fresh from preferences instead of using the localMetaVersion
        // field, which holds the value read at construction.
        final int localMetaVersion = briravikApp.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).getInt("local_meta_version", 0);
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) briravikApp.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Pipe characters in the build strings become '$', so they cannot be mistaken for the '|'
        // field separators.
        final String display = Build.DISPLAY.replace('|', '$');
        final String device = Build.DEVICE.replace('|', '$');
        final String manufacturer = Build.MANUFACTURER.replace('|', '$');
        final String product = Build.PRODUCT.replace('|', '$');
        final String model = Build.MODEL.replace('|', '$');

        // "NotSet" stands in the city slot when PlaceDataSource has no stored city.
        String locationNameForLog = "NotSet";
        final PlaceDataSource placeDataSource = PlaceDataSource.getInstance();
        if (placeDataSource.getStoredCity() != null) {
            locationNameForLog = placeDataSource.getStoredCity().getName();
        }

        // The field order is version code, local meta version, SDK level, density dpi, width x
        // height, locale, device id, display, device, manufacturer, product, model and city name.
        // Locale.US keeps the numbers in ASCII digits.
        userAgent = String.format(Locale.US, "%d|%d|%d|%d|%dx%d|%s|%s|%s|%s|%s|%s|%s|%s", versionCode, localMetaVersion, Build.VERSION.SDK_INT, metrics.densityDpi, metrics.widthPixels, metrics.heightPixels,
                Locale.getDefault().toString(), deviceId, display, device, manufacturer, product, model, locationNameForLog);

        // Strips every non-ASCII character, for example from a locale or city name, so the agent
        // string holds only bytes 0x00 to 0x7F.
        userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");
        System.setProperty("http.agent", userAgent);
    }

    public static String getCountryCode() {
        // Always returns the fixed value "AF", whatever the device or network reports.
        return "AF";
    }

    /**
     * Get the first non-loopback IPv4 address
     *
     * @return address or empty string
     */
    public static String getLocalIpAddress() {
        try {
            for (final NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (final InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        final String sAddr = addr.getHostAddress();

                        // An address counts as IPv4 when its text has no colon, since IPv6 text
                        // forms always contain one.
                        final boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (isIPv4) {
                            return sAddr;
                        }

                    }
                }
            }
        } catch (final Exception ex) {

        }
        // Reached when no non-loopback IPv4 address exists or when listing the interfaces threw.
        return "";
    }

    public static String getGcmId() {
        // An empty string means no id has been saved yet.
        return BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).getString("gcm_id", "");
    }

    public static void setGcmId(final String newId) {
        // apply saves asynchronously, unlike the commit calls used for the device id and meta
        // version.
        BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).edit().putString("gcm_id", newId).apply();
    }

    public static int dpToPx(final float dp) {
        // Rounds up, so any positive dp gives at least 1 px; for example density 1.5 and 3 dp give
        // ceil(4.5) = 5.
        return (int) Math.ceil(density * dp);
    }

    public static boolean isSdkAtLeast(final int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    private static boolean isPackageInstalled(final String packageName) {
        boolean installed;
        try {
            installed = BriravikApp.getInstance().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (final PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isBazaarInstalled() {
        // Checks for the same fixed store package that BazaarIntents prefers.
        return isPackageInstalled("com.farsitel.bazaar");
    }
}
