// Stand-in for OneSignal 3's OSNotification (its obfuscated name is never used by the app):
// d is the notification's payload.
package com.onesignal;

public class OSNotification {

    public final OSNotificationPayload d;

    public OSNotification(OSNotificationPayload payload) {
        d = payload;
    }
}
