/*
 * Joins the channel when subscribed and hands the reply to JoinOkHandler or JoinErrorHandler,
 * which emit a ChannelHolder tagged success or fail and then complete.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;

import org.phoenixframework.channels.Channel;

final class ChannelJoinSource implements ObservableOnSubscribe<ChannelHolder> {
    final ChannelJoinMapper mapper;
    final Channel channel;

    ChannelJoinSource(ChannelJoinMapper mapper, Channel channel) {
        this.mapper = mapper;
        this.channel = channel;
    }

    @Override
    public final void subscribe(ObservableEmitter<ChannelHolder> e) throws Exception {
        try {
            channel.join()
                    .receive("ok", new JoinOkHandler(this, e))
                    .receive("error", new JoinErrorHandler(this, e));
        } catch (IOException e1) {
            // A join that throws does not reach either handler, so the stream ends with this error
            // and ConnectStateObserver.onError takes the retry path.
            e1.printStackTrace();
            e.onError(e1);
        }
    }
}
