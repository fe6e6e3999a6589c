/*
 * Bus event named "new_name", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class NewNameEvent extends ChatEvent {
    NewNameEvent() {
        super("new_name");
    }
}
