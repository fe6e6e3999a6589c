// Stand-in for OneSignal 3's NotificationOpenedHandler (obfuscated com.onesignal.ay):
// a(ai) is called with the result of a notification the user opened.
package com.onesignal;

public interface ay {
    void a(ai openedResult);
}
