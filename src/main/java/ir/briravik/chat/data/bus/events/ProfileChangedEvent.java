/*
 * Bus event named "profile_changed", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class ProfileChangedEvent extends ChatEvent {
    ProfileChangedEvent() {
        super("profile_changed");
    }
}
