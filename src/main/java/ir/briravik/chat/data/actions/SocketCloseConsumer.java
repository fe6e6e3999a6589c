/*
 * Runs when the stored socket closes. It marks the repository disconnected, restarts the reconnect
 * loop if auto-connect is on and a token is held, and tells the listener. The loop's null check
 * keeps a single loop when another close handler fires too.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import android.text.TextUtils;

import org.phoenixframework.channels.ISocketCloseCallback;

final class SocketCloseConsumer implements ISocketCloseCallback {
    final SocketConnectedConsumer owner;

    SocketCloseConsumer(SocketConnectedConsumer owner) {
        this.owner = owner;
    }

    @Override
    public final void onClose() {
        owner.repository.channelStatus = DISCONNECT_ACTION;
        if (owner.repository.autoConnect && !TextUtils.isEmpty(owner.repository.token)) {
            owner.repository.startReconnectLoop();
        }
        if (owner.repository.listener != null)
            owner.repository.listener.onClose();
    }
}
