// Stand-in for OneSignal 3's OSNotificationDisplayedResult (obfuscated com.onesignal.ah): a is the
// Android id of the displayed notification.
package com.onesignal;

public class ah {
    public int a;
}
