/*
 * Event that EventParser builds for code 12, carrying a Peer made from the profile object.
 */
package ir.briravik.chat.data.model.event;

import ir.briravik.chat.data.model.Peer;

public final class ProfileEvent extends Event {

    public Peer profile;

    public ProfileEvent(Peer profile, int type) {
        super(type);
        this.profile = profile;
    }
}
