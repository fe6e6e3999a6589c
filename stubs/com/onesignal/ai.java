// Stand-in for OneSignal 3's OSNotificationOpenResult (obfuscated com.onesignal.ai): a is the
// opened notification.
package com.onesignal;

public class ai {

    public final OSNotification a;

    public ai(OSNotification notification) {
        a = notification;
    }
}
