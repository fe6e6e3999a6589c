/*
 * Holds a Phoenix channel with its chat id and topic for an owning ChatSocketRepository; the byte
 * constructor ignores its argument.
 */
package ir.briravik.chat.data.actions;

import org.phoenixframework.channels.Channel;

final class ChannelHolder {

    String chatId;
    Channel channel;
    String topic;
    final ChatSocketRepository owner;

    ChannelHolder(ChatSocketRepository owner) {
        this.owner = owner;
    }

    ChannelHolder(ChatSocketRepository owner, byte unused) {
        this(owner);
    }
}
