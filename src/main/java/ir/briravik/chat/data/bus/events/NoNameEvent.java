/*
 * Bus event named "no_name", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class NoNameEvent extends ChatEvent {
    NoNameEvent() {
        super("no_name");
    }
}
