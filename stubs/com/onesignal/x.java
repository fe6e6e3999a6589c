// Stand-in for OneSignal 3's NotificationExtenderService.OverrideSettings (obfuscated
// com.onesignal.x): a extends the notification builder, b is the Android notification id to use.
package com.onesignal;

import android.support.v4.app.NotificationCompat;

public class x {
    public NotificationCompat.Extender a;
    public Integer b;
}
