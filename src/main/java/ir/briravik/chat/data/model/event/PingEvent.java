/*
 * Event with no payload, constructed with the fixed type code 602.
 */
package ir.briravik.chat.data.model.event;

public final class PingEvent extends Event {

    public PingEvent() {
        super(602);
    }
}
