// Stand-in for FacebookSdk (obfuscated com.facebook.l): a(Context) is sdkInitialize,
// a(ab) addLoggingBehavior, c() the debug switch. No network.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;

public class l {

    public static Context context;
    public static boolean debug;
    public static final EnumSet<ab> behaviors = EnumSet.noneOf(ab.class);

    public static synchronized void a(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void c() {
        debug = true;
    }

    public static void a(ab behavior) {
        behaviors.add(behavior);
    }
}
