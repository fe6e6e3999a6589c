/*
 * Stores the opened socket on the repository and registers close and error callbacks on it; both
 * callbacks mark the repository disconnected and may restart the reconnect loop.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.functions.Consumer;

final class SocketConnectedConsumer implements Consumer<SocketHolder> {
    final ChatSocketRepository repository;

    SocketConnectedConsumer(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void accept(SocketHolder socketHolder) throws Exception {
        repository.socket = socketHolder.socket;
        repository.socket.onClose(new SocketCloseConsumer(this));
        repository.socket.onError(new SocketErrorConsumer(this));
    }
}
