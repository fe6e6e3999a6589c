/*
 * Checks the app's update flow. publish writes a meta whose Android client block names a required
 * version and the latest APK as version, size and SHA-1, sends a meta_update push, and waits until
 * the app has stored the new meta version. The tests then launch MainActivity or open a
 * notification, reach ExpiredActivity and press its update button, and installIntent looks through
 * the started intents for the install request. Requiring NEW_APK finishes MainActivity, requiring
 * one below it only offers the update, and a wrong checksum yields no install request.
 */
package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.onesignal.as;
import com.onesignal.w;
import ir.briravik.StandInTest;
import ir.briravik.notification.BriravikNotificationExtender;
import java.math.BigInteger;
import java.security.MessageDigest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.Meta;
import standin.Web;

/** A newer meta, announced by a meta_update push, forces an update or offers one; the APK comes from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends StandInTest {

    /**
     * NEW_APK is both the version asked of Web.apk and the first entry of the latest array, so the
     * announced APK and the served APK agree.
     */
    private static final int NEW_APK = 229605012;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void retract() {
        // Runs after each test, so no test starts with a meta that another test published.
        Meta.retract();
    }

    /** Publishes a meta that asks for compatVersion and announces the new APK (with sha1, or its own), and pushes meta_update. */
    private void publish(int compatVersion, String sha1) throws Exception {
        byte[] apk = Web.apk(NEW_APK);
        // The digest is read as a non-negative number (signum 1) and written in hex. This is the
        // checksum announced when no sha1 is passed.
        String ownSha1 = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(apk)).toString(16);
        JSONObject meta = Meta.current();
        meta.getJSONObject("config").getJSONObject("clients").getJSONObject("android").put("version", compatVersion)
                .put("latest", new JSONArray().put(NEW_APK).put(apk.length).put(sha1 != null ? sha1 : ownSha1));
        int version = Meta.publish(meta);
        // The push payload carries action meta_update under custom.a, with the app's
        // BriravikNotificationExtender passed alongside.
        w.process(app, new BriravikNotificationExtender(), new JSONObject().put("alert", "به‌روزرسانی")
                .put("custom", new JSONObject().put("i", "1").put("a", new JSONObject().put("action", "meta_update"))));
        // Waiting until local_meta_version in briravik.pref equals the version returned by publish
        // keeps tests from reading the app before it holds the new meta.
        waitFor(() -> app.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).getInt("local_meta_version", 0) == version);
    }

    /** The install intent the activity started (request code 121), or null. */
    private static Intent installIntent(ExpiredActivity activity) {
        // A matching entry is only peeked, never taken, so later calls find it again. Entries with
        // other request codes are removed as they are passed.
        for (IntentForResult started; (started = shadowOf(activity).peekNextStartedActivityForResult()) != null; ) {
            if (started.requestCode == 121) {
                return started.intent;
            }
            shadowOf(activity).getNextStartedActivityForResult();
        }
        return null;
    }

    @Test
    public void forcedUpdateOpensExpiredAndInstallsTheDownloadedApk() throws Exception {
        // The required version is NEW_APK itself.
        publish(229605012, null);
        MainActivity main = MainActivityTest.launch().get();
        // MainActivity finishes at launch, and ExpiredActivity is started through the application,
        // so it is read from the application's shadow.
        assertTrue(main.isFinishing());
        Intent expired = shadowOf(app).getNextStartedActivity();
        assertEquals(ExpiredActivity.class.getName(), expired.getComponent().getClassName());
        ExpiredActivity activity = Robolectric.buildActivity(ExpiredActivity.class, expired).setup().get();
        assertEquals(app.getString(R.string.expired_msg), ((TextView) activity.findViewById(R.id.update_msg)).getText().toString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.briravik_update).performClick();
        // The install request appears only after the download, so the test waits for it and then
        // reads it again, since installIntent leaves it in place.
        waitFor(() -> installIntent(activity) != null);
        Intent install = installIntent(activity);
        // The APK is handed over as a content URI under the af.briravik.provider authority, with
        // the APK MIME type and a read grant, so the receiving installer can open the file.
        assertTrue(install.getDataString().startsWith("content://af.briravik.provider/apk/"));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void updatePushOpensTheUpdateOfTheAnnouncedVersion() throws Exception {
        // The required version here is one below NEW_APK.
        publish(229605011, null);
        as.notificationOpened(new JSONObject().put("custom", new JSONObject().put("i", "2").put("a", new JSONObject().put("action", "update"))));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The opened intent is resolved through the package manager, so the check holds whether it
        // names ExpiredActivity directly or reaches it by action or data.
        assertEquals(ExpiredActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        ExpiredActivity activity = Robolectric.buildActivity(ExpiredActivity.class, opened).setup().get();
        activity.findViewById(R.id.briravik_update).performClick();
        waitFor(() -> installIntent(activity) != null);
    }

    @Test
    public void newVersionIsOfferedAndADownloadWithAWrongChecksumIsRejected() throws Exception {
        // The checksum "1234" lets the offer and the download go ahead, but no install request may
        // follow.
        publish(229605011, "1234");
        ir.briravik.category.PlaceDataSource.getInstance().storeCity(1);
        MainActivity main = MainActivityTest.launch().get();
        // For the offered version the update bar shows on MainActivity, and pressing it starts a
        // web page for the app.
        assertEquals(View.VISIBLE, main.findViewById(R.id.updateBar).getVisibility());
        main.findViewById(R.id.updateBar).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://cafebazaar.ir/app/ir.briravik/"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The offer is also posted as notification 1. Its content intent is a PendingIntent whose
        // saved intent opens ExpiredActivity.
        Intent offered = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        ExpiredActivity activity = Robolectric.buildActivity(ExpiredActivity.class, offered).setup().get();
        Button update = (Button) activity.findViewById(R.id.briravik_update);
        update.performClick();
        // The button text returns to update_briravik once the rejected download is over, and no
        // request with code 121 was started.
        waitFor(() -> update.getText().toString().equals(app.getString(R.string.update_briravik)));
        assertNull(installIntent(activity));
        // After the failure a press starts again (here it finds no network).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        update.performClick();
        waitFor(() -> app.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
    }
}
