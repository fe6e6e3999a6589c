/*
 * Conversation event "conversation_typing" carrying the peer id and whether that peer is typing.
 */
package ir.briravik.chat.data.bus.events;

public final class ConversationTypingEvent extends ConversationEvent {
    public boolean isTyping;

    ConversationTypingEvent(String peerId, boolean isTyping) {
        super("conversation_typing", peerId);
        this.isTyping = isTyping;
    }
}
