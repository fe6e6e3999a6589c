/*
 * Event that EventParser builds for code 14. It holds the changed item's id, the Conversation
 * mapped from the same payload, and the change string.
 */
package ir.briravik.chat.data.model.event;

import ir.briravik.chat.data.model.Conversation;

public final class MessageChangeEvent extends Event {

    public String id;
    public Conversation message;
    public String change;

    MessageChangeEvent(String id, Conversation message, int type, String change) {
        super(type);
        this.id = id;
        this.message = message;
        this.change = change;
    }
}
