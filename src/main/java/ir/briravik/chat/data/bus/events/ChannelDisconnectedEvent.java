/*
 * Bus event named "channel_disconnected", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class ChannelDisconnectedEvent extends ChatEvent {
    ChannelDisconnectedEvent() {
        super("channel_disconnected");
    }
}
