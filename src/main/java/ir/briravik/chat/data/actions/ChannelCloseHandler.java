/*
 * Reacts to the joined channel closing. It marks the repository disconnected, restarts the
 * reconnect loop when auto-connect is on and a token is held, then tells the listener, if one is
 * set, that the connection closed.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import android.text.TextUtils;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class ChannelCloseHandler implements IMessageCallback {
    final ConnectStateObserver observer;

    ChannelCloseHandler(ConnectStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        observer.repository.channelStatus = DISCONNECT_ACTION;
        if (observer.repository.autoConnect && !TextUtils.isEmpty(observer.repository.token)) {
            observer.repository.startReconnectLoop();
        }
        if (observer.repository.listener != null)
            observer.repository.listener.onClose();
    }
}
