// Stand-in for OneSignal 3's NotificationGenerationJob (obfuscated com.onesignal.y): what u.a(y)
// needs to show a notification; l holds the override settings.
package com.onesignal;

import android.content.Context;

public class y {

    public final Context context;
    public final OSNotificationPayload payload;
    public x l;

    public y(Context context, OSNotificationPayload payload) {
        this.context = context;
        this.payload = payload;
    }
}
