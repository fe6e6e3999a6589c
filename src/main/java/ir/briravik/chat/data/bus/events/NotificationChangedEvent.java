/*
 * Conversation event named "notification_changed" for the given peer id.
 */
package ir.briravik.chat.data.bus.events;

public final class NotificationChangedEvent extends ConversationEvent {
    NotificationChangedEvent(String peerId) {
        super("notification_changed", peerId);
    }
}
