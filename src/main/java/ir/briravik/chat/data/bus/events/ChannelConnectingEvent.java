/*
 * Bus event named "channel_connecting", carrying nothing but its name.
 */
package ir.briravik.chat.data.bus.events;

public final class ChannelConnectingEvent extends ChatEvent {
    ChannelConnectingEvent() {
        super("channel_connecting");
    }
}
