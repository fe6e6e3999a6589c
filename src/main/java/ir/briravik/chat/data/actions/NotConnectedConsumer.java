/*
 * Side step in the connect pipeline for a socket result not tagged "connecting_success". It sets
 * the status to DISCONNECT_ACTION, restarts the loop when auto-connect is on and a token is held,
 * and calls onClose on the listener. A successful result passes through untouched.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import io.reactivex.functions.Consumer;

import android.text.TextUtils;

final class NotConnectedConsumer implements Consumer<SocketHolder> {
    final ChatSocketRepository repository;

    NotConnectedConsumer(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void accept(SocketHolder socketHolder) throws Exception {
        if (!socketHolder.topic.equals("connecting_success")) {
            repository.channelStatus = DISCONNECT_ACTION;
            if (repository.autoConnect && !TextUtils.isEmpty(repository.token)) {
                repository.startReconnectLoop();
            }
            if (repository.listener != null)
                repository.listener.onClose();
        }
    }
}
