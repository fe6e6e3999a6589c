/*
 * Holds the pending chat conversations in insertion order and turns a short list of them into an
 * inbox-style notification layout. A single shared instance is reached through getInstance. Its
 * pendingMessages map is read by RecentMessagesSubscriber, and NotificationCallback passes that
 * output on to buildStyle. buildStyle expects a non-empty list, which NotificationCallback ensures
 * by returning early when the list is empty.
 */
package ir.briravik.chat.service.notification;

import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;

import ir.briravik.chat.data.model.Conversation;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Creates Notification for the received chat messages
 */
public final class ChatNotifier {
    /**
     * Insertion order matters here: RecentMessagesSubscriber walks the values from the end, so the
     * last-inserted keys come first. Putting an existing key again keeps its old position.
     */
    public LinkedHashMap<String, Conversation> pendingMessages = new LinkedHashMap();
    private static ChatNotifier instance;

    static NotificationCompat.Style buildStyle(List<Conversation> messages) {
        NotificationCompat.Style style;
        // With several messages, each one becomes a "name(title): text" line. A null peer name is
        // replaced by a fixed fallback label.
        if (messages.size() > 1) {
            SpannableStringBuilder span;
            NotificationCompat.InboxStyle inboxStyle;
            int count = 0;
            style = inboxStyle = new NotificationCompat.InboxStyle();
            StringBuilder builder = new StringBuilder();
            for (final Conversation msg : messages) {
                count++;
                String peerName = msg.peer.name == null ? "کاربر چت" : msg.peer.name;

                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(peerName);

                // count is raised before the check, so only the first four messages get lines:
                // with six messages the style shows four.
                if (count < 5) {
                    span = new SpannableStringBuilder();
                    span.append(peerName).append('(');
                    span.append(msg.metadata.title).append(')').append(':');
                    span.append(' ');
                    span.append(msg.lastMessage.getText());
                    inboxStyle.addLine(span);
                }
            }
        } else {
            style = new NotificationCompat.InboxStyle();
            NotificationCompat.InboxStyle inboxStyle =
                    (NotificationCompat.InboxStyle) style;
            // The single-message case uses the peer name as the expanded title, even when it is
            // null, and shows just the last message text as its line.
            inboxStyle.setBigContentTitle(messages.get(0).peer.name);
            String name = messages.get(0).peer.name == null ? "کاربر چت" : messages.get(0).peer.name;
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(name).append('(');
            span.append(messages.get(0).metadata.title).append(')').append(':');
            span.append(' ');

            inboxStyle.addLine(messages.get(0).lastMessage.getText());
        }
        return style;
    }

    public static ChatNotifier getInstance() {
        if (instance == null) {
            instance = new ChatNotifier();
        }
        return instance;
    }

    private ChatNotifier() {
    }
}
