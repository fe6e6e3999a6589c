// Stand-in for FacebookSdk (obfuscated com.facebook.l): a(Context) is sdkInitialize,
// a(ab) addLoggingBehavior, c() the debug switch. No network.
package com.facebook;

import android.content.Context;

public class l {

    public static synchronized void a(Context ctx) {
    }

    public static void c() {
    }

    public static void a(ab behavior) {
    }
}
