/*
 * Conversation event "message_changed" for a peer, with a private flag saying whether the message
 * is new.
 */
package ir.briravik.chat.data.bus.events;

public final class MessageChangedEvent extends ConversationEvent {
    private boolean isNewMessage;

    MessageChangedEvent(String peerId, boolean isNewMessage) {
        super("message_changed", peerId);
        this.isNewMessage = isNewMessage;
    }
}
