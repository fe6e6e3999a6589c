/*
 * Conversation event named "conversation_changed" for the given peer id.
 */
package ir.briravik.chat.data.bus.events;

public final class ConversationChangedEvent extends ConversationEvent {
    ConversationChangedEvent(String peerId) {
        super("conversation_changed", peerId);
    }
}
