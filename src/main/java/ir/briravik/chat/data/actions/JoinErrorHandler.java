/*
 * Turns a failed channel join into a ChannelHolder tagged "connecting_fail" that holds the channel
 * and stores the server's reason in its chatId field. It emits the holder and completes, and
 * ConnectStateObserver then marks the repository disconnected and may restart the loop.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.LOG_CHANNEL;
import static ir.briravik.chat.ChatConstants.LOG_CHANNEL_NOT_JOINED;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class JoinErrorHandler implements IMessageCallback {
    final ChannelJoinSource owner;
    final ObservableEmitter e;

    JoinErrorHandler(ChannelJoinSource owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        Log.e(owner.mapper.repository.getClass().getSimpleName() + "::" + LOG_CHANNEL, LOG_CHANNEL_NOT_JOINED + envelope.getReason());
        ChannelHolder channelHolder = new ChannelHolder(owner.mapper.repository);
        channelHolder.topic = "connecting_fail";
        channelHolder.channel = owner.channel;
        // chatId holds the reason text, not an id; ConnectStateObserver only logs it.
        channelHolder.chatId = envelope.getReason();
        e.onNext(channelHolder);
        e.onComplete();
    }
}
