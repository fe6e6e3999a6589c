// Stand-in for OneSignal 3's init Builder (obfuscated com.onesignal.at): b is the notification
// opened handler, i the in-focus display option, f and h flags the app sets; as.a(at) initialises.
package com.onesignal;

import android.content.Context;

public class at {

    public final Context context;
    public ay b;
    public boolean f;
    public boolean h;
    public ba i;

    at(Context context) {
        this.context = context;
    }
}
