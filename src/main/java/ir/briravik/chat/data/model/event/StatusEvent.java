/*
 * Event with the fixed type code 601, carrying a single peer id.
 */
package ir.briravik.chat.data.model.event;

public final class StatusEvent extends Event {

    public String peerId;

    public StatusEvent(String peerId) {
        super(601);
        this.peerId = peerId;
    }
}
