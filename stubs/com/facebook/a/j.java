// Stand-in for Facebook's AppEventsLogger (obfuscated com.facebook.a.j): a(Application) is
// activateApp, a(Context) newLogger, a(String, Bundle) logEvent. Nothing is kept or sent.
package com.facebook.a;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class j {

    public static void a(Application application) {
    }

    public static j a(Context context) {
        return new j();
    }

    public void a(String eventName, Bundle parameters) {
    }
}
