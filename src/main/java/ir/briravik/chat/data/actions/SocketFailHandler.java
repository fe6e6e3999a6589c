/*
 * Turns a socket error during connect into a SocketHolder tagged "connecting_fail" that holds the
 * socket and the error text. It emits the holder and completes. Downstream, NotConnectedConsumer
 * runs the disconnect path for it and ConnectedPredicate drops it.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.LOG_SOCKET;
import static ir.briravik.chat.ChatConstants.LOG_SOCKET_NOT_JOINED;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import org.phoenixframework.channels.IErrorCallback;
import org.phoenixframework.channels.Socket;

final class SocketFailHandler implements IErrorCallback {
    final SocketConnectSource owner;
    final Socket socket;
    final ObservableEmitter e;

    SocketFailHandler(SocketConnectSource owner, Socket socket, ObservableEmitter e) {
        this.owner = owner;
        this.socket = socket;
        this.e = e;
    }

    @Override
    public final void onError(String chatId) {
        Log.e(owner.owner.repository.getClass().getSimpleName() + "::" + LOG_SOCKET, LOG_SOCKET_NOT_JOINED + chatId);
        SocketHolder socketHolder = new SocketHolder(owner.owner.repository);
        socketHolder.socket = socket;
        socketHolder.topic = "connecting_fail";
        // chatId carries the error text passed to onError, not an id.
        socketHolder.chatId = chatId;
        e.onNext(socketHolder);
        e.onComplete();
    }
}
