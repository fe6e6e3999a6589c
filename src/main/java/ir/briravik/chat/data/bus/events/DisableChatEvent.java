/*
 * Bus event named "disable_chat", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class DisableChatEvent extends ChatEvent {
    DisableChatEvent() {
        super("disable_chat");
    }
}
