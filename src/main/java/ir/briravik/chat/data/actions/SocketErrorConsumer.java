/*
 * Runs on an error from the stored socket. It marks the repository disconnected, restarts the
 * reconnect loop if auto-connect is on and a token is held, and tells the listener; the reason
 * text is not used.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import android.text.TextUtils;

import org.phoenixframework.channels.IErrorCallback;

final class SocketErrorConsumer implements IErrorCallback {
    final SocketConnectedConsumer owner;

    SocketErrorConsumer(SocketConnectedConsumer owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(String reason) {
        owner.repository.channelStatus = DISCONNECT_ACTION;
        if (owner.repository.autoConnect && !TextUtils.isEmpty(owner.repository.token)) {
            owner.repository.startReconnectLoop();
        }
        if (owner.repository.listener != null)
            owner.repository.listener.onClose();
    }
}
