/*
 * Bus event named "limit_reached", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class LimitReachedEvent extends ChatEvent {
    LimitReachedEvent() {
        super("limit_reached");
    }
}
