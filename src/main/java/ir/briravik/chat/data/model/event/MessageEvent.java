/*
 * Event that EventParser builds for code 1. It holds the conversation id, the Message parsed with
 * that id, and the message's reference, which EventParser reads as optional.
 */
package ir.briravik.chat.data.model.event;

import ir.briravik.chat.data.model.Message;

public final class MessageEvent extends Event {

    public String conversationId;
    public Message message;
    public String reference;

    public MessageEvent(String reference, String conversationId, Message message, int type) {
        super(type);
        this.conversationId = conversationId;
        this.message = message;
        this.reference = reference;
    }
}
