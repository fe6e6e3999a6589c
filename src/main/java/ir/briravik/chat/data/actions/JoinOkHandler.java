/*
 * Turns a successful channel join into a ChannelHolder tagged "connecting_success" that holds the
 * joined channel. It emits the holder and completes, so ConnectStateObserver stores the channel
 * and marks the repository connected.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.LOG_CHANNEL;
import static ir.briravik.chat.ChatConstants.LOG_CHANNEL_CONNECTED_ALT;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class JoinOkHandler implements IMessageCallback {
    final ChannelJoinSource owner;
    final ObservableEmitter e;

    JoinOkHandler(ChannelJoinSource owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        Log.e(owner.mapper.repository.getClass().getSimpleName() + "::" + LOG_CHANNEL, LOG_CHANNEL_CONNECTED_ALT);
        ChannelHolder channelHolder = new ChannelHolder(owner.mapper.repository);
        // This string must match the case label in ConnectStateObserver exactly, or the holder
        // falls through its switch and is ignored.
        channelHolder.topic = "connecting_success";
        channelHolder.channel = owner.channel;
        e.onNext(channelHolder);
        e.onComplete();
    }
}
