/*
 * Creates the channel for topic "user:" followed by the repository's current userId on the socket
 * that just opened, with no join payload.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.functions.Function;

import org.phoenixframework.channels.Channel;

final class ChannelFactory implements Function<SocketHolder, Channel> {
    final ChatSocketRepository repository;

    ChannelFactory(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final Channel apply(SocketHolder socketHolder) throws Exception {
        return socketHolder.socket.chan("user:" + repository.userId, null);
    }
}
