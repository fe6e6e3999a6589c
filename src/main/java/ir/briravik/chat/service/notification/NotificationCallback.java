/*
 * Shows, updates or removes the single chat notification under the fixed id 101, based on a list
 * of conversations. accept casts its argument to a List of Conversation, and an empty list cancels
 * the notification. Otherwise it creates the "chat" channel on newer Android releases and builds
 * the notification with sound and vibration taken from NotificationConfig. It lays out the body
 * through ChatNotifier.buildStyle and then posts the notification. One conversation opens that
 * conversation's screen, while several open the conversation list.
 */
package ir.briravik.chat.service.notification;

import io.reactivex.functions.Consumer;

import af.briravik.R;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Build;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import ir.briravik.chat.ChatConstants;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.presentation.view.activity.ConversationListActivity;
import ir.briravik.chat.presentation.view.activity.MessageActivity;

import java.util.List;

public final class NotificationCallback implements Consumer {
    final ChatNotifier notifier;
    final Context context;
    final NotificationConfig config;

    public NotificationCallback(ChatNotifier notifier, Context context,
                                NotificationConfig config) {
        this.notifier = notifier;
        this.context = context;
        this.config = config;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        List<Conversation> messages = (List) obj;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);

        // Returning here also keeps the get(0) calls below and in buildStyle from running on an
        // empty list.
        if (messages.size() == 0) {
            notificationManager.cancel(101);
            return;
        }
        // Notification channels exist from Android O on. Creating the "chat" channel again on each
        // call has no further effect, and it must exist before the builder's channel id is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "chat", context.getString(R.string.briravik_chat), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "chat");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_stat_notif);
        builder.setColor(ContextCompat.getColor(this.context, R.color.red_high));
        // Defaults start at 4 and gain bit 1 for sound and bit 2 for vibration. With both enabled
        // the value is 7; with only vibration it is 6.
        int flags = 4;
        if (this.config.sound) {
            flags |= 1;
        }
        if (this.config.vibrate) {
            flags |= 2;
        }
        builder.setDefaults(flags);
        // Title and text depend on the list size. Several conversations get generic string
        // resources, while one gets "name (title)" and its last message text.
        builder.setContentTitle(messages.size() > 1 ? this.context.getString(R.string.briravik_chat) : messages.get(0).peer.name + " (" + messages.get(0).metadata.title + ")");
        builder.setContentText(messages.size() > 1 ? this.context.getString(R.string.new_messages) : messages.get(0).lastMessage.getText());
        builder.setStyle(ChatNotifier.buildStyle(messages));

        Intent notificationIntent = null;
        PendingIntent contentIntent;
        if (messages.size() > 1) {
            notificationIntent = new Intent(this.context,
                    ConversationListActivity.class);
            // The list screen receives EXTRA_REMOVE_NOTIFICATIONS set to true. The
            // single-conversation branch does not send this extra.
            notificationIntent.putExtra(ChatConstants.EXTRA_REMOVE_NOTIFICATIONS, true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both branches reuse request code 101 with FLAG_UPDATE_CURRENT, so the existing
            // PendingIntent is updated with the newest extras rather than a second one being
            // added. Recent Android releases require a mutability flag, here FLAG_IMMUTABLE.
            contentIntent = PendingIntent.getActivity(this.context, 101,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            notificationIntent = new Intent(this.context, MessageActivity.class);

            Bundle extras = new Bundle();
            // The single case passes only the conversation id, which the message screen receives
            // as an extra.
            extras.putString(ChatConstants.EXTRA_CONVERSATION_ID, messages.get(0).id);
            notificationIntent.putExtras(extras);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(this.context, 101,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        builder.setContentIntent(contentIntent);

        notificationManager.notify(101, builder.build());
    }

}
