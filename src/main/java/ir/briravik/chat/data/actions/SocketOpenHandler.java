/*
 * Turns an opened socket into a SocketHolder tagged "connecting_success" that holds the socket,
 * emits it and completes. The holder then passes ConnectedPredicate on its way to storage and
 * channel creation.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.LOG_SOCKET;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.ISocketOpenCallback;
import org.phoenixframework.channels.Socket;

final class SocketOpenHandler implements ISocketOpenCallback {
    final SocketConnectSource owner;
    final Socket socket;
    final ObservableEmitter e;

    SocketOpenHandler(SocketConnectSource owner, Socket socket, ObservableEmitter e) {
        this.owner = owner;
        this.socket = socket;
        this.e = e;
    }

    @Override
    public final void onOpen() {
        new StringBuilder().append(owner.owner.repository.getClass().getSimpleName()).append("::").append(LOG_SOCKET);
        SocketHolder socketHolder = new SocketHolder(owner.owner.repository);
        socketHolder.socket = socket;
        // This tag must match the string that ConnectedPredicate and NotConnectedConsumer compare
        // against.
        socketHolder.topic = "connecting_success";
        e.onNext(socketHolder);
        e.onComplete();
    }
}
