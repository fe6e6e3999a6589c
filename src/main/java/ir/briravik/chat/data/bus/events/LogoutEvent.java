/*
 * Bus event named "logout", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class LogoutEvent extends ChatEvent {
    LogoutEvent() {
        super("logout");
    }
}
