/*
 * Event that EventParser builds for code 13, pairing a peer id with a change string.
 */
package ir.briravik.chat.data.model.event;

public final class PeerChangeEvent extends Event {

    public String peerId;
    public String change;

    public PeerChangeEvent(String peerId, String change, int type) {
        super(type);
        this.peerId = peerId;
        this.change = change;
    }
}
