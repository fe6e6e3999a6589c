/*
 * Bus event tied to one conversation, naming it by a public peer id.
 */
package ir.briravik.chat.data.bus.events;

public class ConversationEvent extends ChatEvent {
    public String peerId;

    ConversationEvent(String eventName, String peerId) {
        super(eventName);
        this.peerId = peerId;
    }
}
