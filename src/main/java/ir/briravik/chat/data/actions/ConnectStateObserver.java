/*
 * Receives the result of joining the user channel. On success it stores the channel, wires close,
 * leave and socket-error handlers that restart the connection, marks the repository connected,
 * stops the reconnect loop and tells the listener. A failed join or a stream error marks the
 * repository disconnected and, when auto-connect is on and a token is held, restarts the loop.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.CONNECT_ACTION;
import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.text.TextUtils;
import android.util.Log;

import org.phoenixframework.channels.ChannelEvent;

final class ConnectStateObserver implements Observer<ChannelHolder> {
    final ChatSocketRepository repository;

    ConnectStateObserver(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onNext(ChannelHolder channelHolder) {
        switch (channelHolder.topic) {
            case "connecting_success":
                repository.channel = channelHolder.channel;
                // Removing the existing close and leave bindings before adding new ones keeps one
                // handler for each of these events on the channel.
                repository.channel.off(ChannelEvent.CLOSE.getPhxEvent());
                repository.channel.off(ChannelEvent.LEAVE.getPhxEvent());
                repository.channel.on(ChannelEvent.CLOSE.getPhxEvent(), new ChannelCloseHandler(this));
                repository.channel.on(ChannelEvent.LEAVE.getPhxEvent(), new ChannelLeaveHandler(this));
                repository.channel.getSocket().onClose(new SocketCloseHandler(this));
                repository.channel.getSocket().onError(new SocketErrorHandler(this));
                // The status becomes CONNECT_ACTION before the listener's onOpen runs, so request
                // classes can push as soon as the listener is told.
                repository.channelStatus = CONNECT_ACTION;
                repository.cancelReconnect();
                if (repository.listener != null)
                    repository.listener.onOpen();
                break;
            case "connecting_fail":
                // chatId carries the join error reason that JoinErrorHandler stored, not an id.
                Log.e("Channel not connected", channelHolder.chatId + "");
                repository.channelStatus = DISCONNECT_ACTION;
                if (repository.autoConnect && !TextUtils.isEmpty(repository.token)) {
                    repository.startReconnectLoop();
                }
                if (repository.listener != null)
                    repository.listener.onClose();
                break;
        }
    }

    @Override
    public final void onError(Throwable t) {
        t.printStackTrace();
        repository.channelStatus = DISCONNECT_ACTION;
        if (repository.autoConnect && !TextUtils.isEmpty(repository.token)) {
            repository.startReconnectLoop();
        }
        if (repository.listener != null)
            repository.listener.onClose();
    }

    @Override
    public final void onComplete() {
    }
}
