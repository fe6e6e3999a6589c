// Stand-in for OneSignal 3's ids-available handler (obfuscated com.onesignal.aw): a(String)
// receives the device's push id.
package com.onesignal;

public interface aw {
    void a(String pushId);
}
