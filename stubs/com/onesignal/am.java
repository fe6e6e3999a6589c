// Stand-in for OneSignal 3's OSNotificationReceivedResult (obfuscated com.onesignal.am): c is the
// received payload handed to the notification extender.
package com.onesignal;

public class am {

    public final OSNotificationPayload c;

    public am(OSNotificationPayload payload) {
        c = payload;
    }
}
