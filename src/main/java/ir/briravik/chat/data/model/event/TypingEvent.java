/*
 * Event that EventParser builds for code 11. It holds a conversation id and the typing flag from
 * the payload.
 */
package ir.briravik.chat.data.model.event;

public final class TypingEvent extends Event {

    public String conversationId;
    public boolean typing;

    public TypingEvent(String conversationId, boolean typing, int type) {
        super(type);
        this.conversationId = conversationId;
        this.typing = typing;
    }
}
