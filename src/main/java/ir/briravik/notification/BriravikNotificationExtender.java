/*
 * Customizes how an incoming push is shown: a(am) parses the payload JSON, picks title, alert
 * text, action and sound and vibrate flags, and calls MetaUpdater.reload() for update pushes. It
 * then builds a NotificationCompat.Extender whose sound, vibration and lights depend on both the
 * payload and the chat preferences from ChatPreferences, and stores it in overrideSettings, which
 * is set on the superclass's a() result before u.a is applied. Chat pushes return early when the
 * notification_chat preference is off.
 */
package ir.briravik.notification;

import af.briravik.R;

import android.app.Notification;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.onesignal.ah;
import com.onesignal.am;
import com.onesignal.u;
import com.onesignal.w;
import com.onesignal.x;
import com.onesignal.y;

import ir.briravik.app.BriravikApp;
import ir.briravik.chat.ChatPreferences;
import ir.briravik.download.MetaUpdater;
import ir.briravik.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BriravikNotificationExtender extends w {

    @Override
    protected final boolean a(am notif) {

        x overrideSettings = new x();
        JSONObject notificationJsonObject = notif.c.d;
        JSONObject deviceData;
        String action = null, title = null, alert = null;
        boolean sound = false, vibrate = false;
        NotificationCompat.Extender extender = null;
        int flag;

        // notif.c.t is parsed for the alert text; malformed JSON logs the stack trace and returns
        // false before any settings are built.
        try {
            deviceData = new JSONObject(notif.c.t);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        final BriravikApp app = BriravikApp.getInstance();

        if (notificationJsonObject != null) {
            // A missing title falls back to the message_from_briravik string, while the alert
            // comes from deviceData rather than from the notification JSON object.
            title = notificationJsonObject.has("title") ? notificationJsonObject.optString("title") : app.getString(R.string.message_from_briravik);
            alert = deviceData.optString("alert");
            action = notificationJsonObject.has("action") ? notificationJsonObject.optString("action") : null;
            vibrate = notificationJsonObject.has("vibrate") && notificationJsonObject.optBoolean("vibrate");
            sound = notificationJsonObject.has("sound") && notificationJsonObject.optBoolean("sound");

            if (action != null) {
                switch (action) {
                    case "chat":
                        // Chat pushes set overrideSettings.b to 101, which the copy from this.b.b
                        // further down may replace.
                        overrideSettings.b = 101;
                        break;
                }
            }

            // Only update pushes trigger a metadata reload
            flag = 0;
            // In this switch, update keeps flag at 0 and meta_update sets 1, so both reach
            // MetaUpdater.reload(); chat sets 2 and skips the reload.
            if (action != null && (action.equals("meta_update") || action.equals("update") || action.equals("chat"))) {
                switch (action) {
                    case "meta_update":
                        flag = 1;
                        break;
                    case "update":
                        break;
                    case "chat":
                        flag = 2;
                        break;
                    default:
                        flag = -1;
                        break;
                }
                switch (flag) {
                    case 0:
                    case 1:
                        MetaUpdater.reload();
                        break;
                }
            }

        } else {
            // Without a JSON object both flags become true, though the extender's branch for that
            // case reads neither.
            sound = true;
            vibrate = true;
        }

        // The preferences are queried inside extend(), so the values in effect when the
        // notification is built are the ones applied.
        final SharedPreferences preferences = ChatPreferences.getPreferences(this);
        // Final copies let the anonymous extender read these locals, as Java requires for
        // variables used from an inner class.
        final String finalAction = action;
        final String finalTitle = title;
        final boolean finalSound = sound;
        final String finalAlert = alert;
        final boolean finalVibrate = vibrate;
        final JSONObject finalNotificationJsonObject = notificationJsonObject;
        extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                NotificationCompat.Builder builder1;
                // Lights and vibration start on; the checks below can only clear vibration and add
                // sound.
                int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
                if (finalNotificationJsonObject != null) {
                    if (!TextUtils.isEmpty(finalTitle)) {
                        builder.setTicker(finalTitle);
                        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                            // On Lollipop and later a titled notification gets high priority with
                            // an empty vibration pattern.
                            builder.setPriority(NotificationCompat.PRIORITY_HIGH).setVibrate(new long[]{});
                        }
                    }
                    // XOR clears the vibrate bit set above, e.g. a chat push with vibrate true but
                    // notification_vibrate false ends with lights only; the preference has no
                    // effect on non-chat pushes.
                    if (!finalVibrate || (!preferences.getBoolean("notification_vibrate", true) && "chat".equals(finalAction))) {
                        defaults ^= Notification.DEFAULT_VIBRATE;
                    }
                    // Sound is added when the payload asks for it and either notification_sound is
                    // on or the action is not chat, so that preference only mutes chat pushes.
                    if (finalSound && (preferences.getBoolean("notification_sound", true) || !"chat".equals(finalAction))) {
                        defaults |= Notification.DEFAULT_SOUND;
                    }

                    builder1 = builder
                            .setContentTitle(finalTitle)
                            .setSmallIcon(R.drawable.ic_stat_notif)
                            .setDefaults(defaults)
                            .setContentText(finalAlert)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(finalAlert))
                            .setLights(ContextCompat.getColor(app, R.color.red_high), 3000, 3000)
                            .setAutoCancel(true)
                            .setColor(ContextCompat.getColor(app, R.color.red_high));

                } else {
                    // Without a JSON object only icon, lights, auto-cancel and color are set;
                    // title, text and defaults stay as the builder has them.
                    builder1 = builder
                            .setSmallIcon(R.drawable.ic_stat_notif)
                            .setLights(ContextCompat.getColor(app, R.color.red_high), 3000, 3000)
                            .setAutoCancel(true)
                            .setColor(ContextCompat.getColor(app, R.color.red_high));
                }
                return builder1;
            }
        };
        overrideSettings.a = extender;
        // With notification_chat off, a chat push returns true here, before overrideSettings
        // reaches the steps below.
        if (!preferences.getBoolean("notification_chat", true) && "chat".equals(action)) {
            return true;
        }
        // If field a is already set, the method returns true and leaves it unchanged.
        if (a != null)
            return true;
        // A non-null this.b.b replaces the value chosen above, including 101 for chat.
        if (this.b != null && this.b.b != null)
            overrideSettings.b = this.b.b;
        // The new ah receives u.a applied to the superclass's a() result after its l field is
        // replaced by overrideSettings.
        a = new ah();
        y tmpy = super.a();
        tmpy.l = overrideSettings;
        a.a = u.a(tmpy);
        return true;
    }
}
