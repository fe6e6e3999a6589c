// Stand-in for Facebook's AppEventsLogger (obfuscated com.facebook.a.j): a(Application) is
// activateApp, a(Context) newLogger, a(String, Bundle) logEvent. Events are kept in memory.
package com.facebook.a;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class j {

    public static final List<String> loggedEvents = new ArrayList<>();
    public static Application activated;

    public static void a(Application application) {
        activated = application;
    }

    public static j a(Context context) {
        return new j();
    }

    public void a(String eventName, Bundle parameters) {
        loggedEvents.add(eventName);
    }
}
