// Stand-in for OneSignal 3's NotificationExtenderService (obfuscated com.onesignal.w), the base of
// the app's notification extender. A received payload (given by the static process(...) a test
// calls) is handed to a(am); when the extender does not handle it, the notification is shown as it is.
package com.onesignal;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public abstract class w extends IntentService {

    /** The displayed result, once the extender (or the default path) has shown the notification. */
    protected ah a;
    /** Override settings that apply to every notification of this service; null unless set. */
    protected x b;
    private OSNotificationPayload current;

    public w() {
        super("NotificationExtenderService");
    }

    /** Returns true when the notification was handled (shown or dropped) by the extender. */
    protected abstract boolean a(am notification);

    /** A job for the payload being processed, to be shown with u.a(y). */
    protected final y a() {
        return new y(this, current);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Hands a received push payload {"title", "alert", "custom": {"i", "a": {...}}} to the extender,
     * first attaching the given context when the extender is not yet attached to one. Returns the
     * displayed result, or null when nothing was shown.
     */
    public static ah process(Context context, w extender, JSONObject rawPayload) {
        if (extender.getBaseContext() == null)
            extender.attachBaseContext(context);
        return process(extender, rawPayload);
    }

    private static ah process(w extender, JSONObject rawPayload) {
        extender.a = null;
        extender.current = new OSNotificationPayload(rawPayload);
        boolean handled = extender.a(new am(extender.current));
        if (!handled && extender.a == null) {
            y job = extender.a();
            job.l = extender.b;
            extender.a = new ah();
            extender.a.a = u.a(job);
        }
        return extender.a;
    }
}
