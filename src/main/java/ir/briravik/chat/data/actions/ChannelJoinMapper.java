/*
 * Wraps each new channel in an Observable whose subscription joins it, so the connect pipeline's
 * flatMap waits for the join reply and gets one ChannelHolder per channel.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.phoenixframework.channels.Channel;

final class ChannelJoinMapper implements Function<Channel, ObservableSource<ChannelHolder>> {
    final ChatSocketRepository repository;

    ChannelJoinMapper(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final ObservableSource<ChannelHolder> apply(Channel channel) throws Exception {
        return Observable.create(new ChannelJoinSource(this, channel));
    }
}
