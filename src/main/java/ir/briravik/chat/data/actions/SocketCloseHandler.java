/*
 * Runs when the joined channel's socket closes. It marks the repository disconnected, restarts the
 * reconnect loop if auto-connect is on and a token is held, and calls onClose on the listener if
 * one is set.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import android.text.TextUtils;

import org.phoenixframework.channels.ISocketCloseCallback;

final class SocketCloseHandler implements ISocketCloseCallback {
    final ConnectStateObserver observer;

    SocketCloseHandler(ConnectStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void onClose() {
        observer.repository.channelStatus = DISCONNECT_ACTION;
        if (observer.repository.autoConnect && !TextUtils.isEmpty(observer.repository.token)) {
            observer.repository.startReconnectLoop();
        }
        if (observer.repository.listener != null)
            observer.repository.listener.onClose();
    }
}
