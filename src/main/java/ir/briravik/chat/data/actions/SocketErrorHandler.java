/*
 * Runs on an error from the joined channel's socket. It marks the repository disconnected,
 * restarts the reconnect loop if auto-connect is on and a token is held, and calls onClose on the
 * listener; the reason text is not used.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import android.text.TextUtils;

import org.phoenixframework.channels.IErrorCallback;

final class SocketErrorHandler implements IErrorCallback {
    final ConnectStateObserver observer;

    SocketErrorHandler(ConnectStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void onError(String reason) {
        observer.repository.channelStatus = DISCONNECT_ACTION;
        if (observer.repository.autoConnect && !TextUtils.isEmpty(observer.repository.token)) {
            observer.repository.startReconnectLoop();
        }
        if (observer.repository.listener != null)
            observer.repository.listener.onClose();
    }
}
