/*
 * Bus event named "login", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class LoginEvent extends ChatEvent {
    LoginEvent() {
        super("login");
    }
}
