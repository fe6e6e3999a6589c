/*
 * Event that EventParser builds for code 10. It holds the conversation id, the message id and the
 * from_me flag read from the payload.
 */
package ir.briravik.chat.data.model.event;

public final class MessageReadEvent extends Event {

    public String conversationId;
    public String messageId;
    public boolean fromMe;

    public MessageReadEvent(String conversationId, String messageId, boolean fromMe, int type) {
        super(type);
        this.conversationId = conversationId;
        this.messageId = messageId;
        this.fromMe = fromMe;
    }
}
