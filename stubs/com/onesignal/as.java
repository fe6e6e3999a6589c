// Stand-in for OneSignal 3 (obfuscated com.onesignal.as): start/init with the app's builder and
// the ids handler, kept in memory; tags are taken and dropped (no network). A test hands an opened
// notification's payload to the app's opened handler with notificationOpened(JSONObject).
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class as {

    private static at builder;
    private static at initialised;
    private static String pushId;
    private static final List<aw> idsHandlers = new ArrayList<>();
    static final List<Integer> shownIds = new ArrayList<>();

    /** startInit: a new builder for the application context. */
    public static at a(Context context) {
        builder = new at(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return builder;
    }

    /** The current init builder (a new one without a context if none was started). */
    public static at c() {
        if (builder == null)
            builder = new at(null);
        return builder;
    }

    /** init: keeps the builder and gives this device a push id. */
    public static synchronized void a(at config) {
        initialised = config;
        if (pushId == null)
            pushId = UUID.randomUUID().toString();
        for (aw handler : idsHandlers)
            handler.a(pushId);
        idsHandlers.clear();
    }

    /** The ids handler gets the push id now, or at init. */
    public static synchronized void a(aw handler) {
        if (pushId != null)
            handler.a(pushId);
        else
            idsHandlers.add(handler);
    }

    public static void a(String key, String value) {
    }

    public static void a(String key) {
    }

    /** Clears the notifications this stand-in has shown. */
    public static void j() {
        if (initialised == null || initialised.context == null)
            return;
        NotificationManager manager = (NotificationManager) initialised.context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : shownIds)
            manager.cancel(id);
        shownIds.clear();
    }

    /** Test hook: the user opened a notification with this raw payload; the app's handler runs. */
    public static void notificationOpened(JSONObject rawPayload) {
        if (initialised != null && initialised.b != null)
            initialised.b.a(new ai(new OSNotification(new OSNotificationPayload(rawPayload))));
    }
}
