// Stand-in for OneSignal 3's notification generator (obfuscated com.onesignal.u): a(y) builds the
// notification for a job (title, text, then the job's override extender) and posts it through
// NotificationManager; it returns the Android notification id.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

public class u {

    static final String CHANNEL_ID = "onesignal_default";
    private static final AtomicInteger nextId = new AtomicInteger(1000);

    public static int a(y job) {
        Context context = job.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));

        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        CharSequence title = job.payload.title != null ? job.payload.title : context.getApplicationInfo().loadLabel(context.getPackageManager());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(job.payload.body)
                .setAutoCancel(true);
        if (job.l != null && job.l.a != null)
            builder.extend(job.l.a);

        int id = job.l != null && job.l.b != null ? job.l.b : nextId.getAndIncrement();
        manager.notify(id, builder.build());
        as.shownIds.add(id);
        return id;
    }
}
