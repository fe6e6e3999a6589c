/*
 * Bus event named "channel_connected", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class ChannelConnectedEvent extends ChatEvent {
    ChannelConnectedEvent() {
        super("channel_connected");
    }
}
