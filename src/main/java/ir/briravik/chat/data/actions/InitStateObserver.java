/*
 * Acts on the init result on the main thread. With status "ok" it records userId and any new
 * token, announces the profile and, when the user has a name, runs the socket pipeline. An
 * "invalid_token" error logs the user out. Other errors, a "disabled" status or a stream error
 * mark the repository disconnected and retry when auto-connect is on and a token is held. The
 * pipeline opens a socket to the first server, reports failures through NotConnectedConsumer,
 * keeps only a connected socket and stores it, creates and joins the "user:<id>" channel, and
 * hands the result to ConnectStateObserver.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;
import android.util.Log;

import ir.briravik.chat.data.model.event.ProfileEvent;
import ir.briravik.chat.data.model.event.PingEvent;
import ir.briravik.chat.data.model.event.StatusEvent;
import ir.briravik.chat.data.model.c.ConnectResponse;

final class InitStateObserver implements Observer<ConnectResponse> {
    final ChatSocketRepository repository;

    InitStateObserver(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onNext(ConnectResponse response) {
        switch (response.status) {
            case "ok":
                Log.e("token new", TextUtils.isEmpty(response.token) ? "empty" : "present");
                Log.e("name getinit", "" + response.user.name);
                repository.listener.onJoin();
                // The token is replaced only when the server issued a different one, and the
                // listener then gets a StatusEvent.
                repository.userId = response.user.id;
                if (!response.token.equals(repository.token)) {
                    repository.token = response.token;
                    repository.listener.onEvent(new StatusEvent(repository.token));
                }
                repository.listener.onEvent(new ProfileEvent(response.user, 12));
                if (!TextUtils.isEmpty(response.user.name)) {
                    // take(1) means only the first server in the list is tried on this attempt;
                    // any later attempt comes from the reconnect loop.
                    Observable.fromIterable(response.servers)
                            .take(1)
                            .flatMap(new SocketUrlMapper(repository))
                            .doOnNext(new NotConnectedConsumer(repository))
                            .filter(new ConnectedPredicate(repository))
                            .doOnNext(new SocketConnectedConsumer(repository))
                            .map(new ChannelFactory(repository))
                            .flatMap(new ChannelJoinMapper(repository))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new ConnectStateObserver(repository));
                } else {
                    // With no name set the connection is torn down instead, and ResultOkConsumer
                    // asks to connect again once a profile update returns "ok".
                    repository.disconnect2();
                }
                break;
            case "error":
                // A null errorMessage is switched as "", because a switch on a null String throws
                // NullPointerException; it then falls to the default branch.
                switch (response.errorMessage == null ? "" : response.errorMessage) {
                    case "invalid_token":
                        // logout clears the token first, so its disconnect2 and any later failure
                        // handler do not restart the loop.
                        repository.logout();
                        repository.listener.onEvent(new PingEvent());
                        break;
                    default:
                        Log.e("Channel NotConnected", "" + response.errorMessage);
                        repository.channelStatus = DISCONNECT_ACTION;
                        if (repository.autoConnect && !TextUtils.isEmpty(repository.token)) {
                            repository.startReconnectLoop();
                        }
                        if (repository.listener != null)
                            repository.listener.onClose();
                        break;
                }
                break;
            case "disabled":
                // "disabled" reports onError to the listener, then takes the same
                // disconnect-and-retry path as other errors.
                repository.listener.onError();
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
    public final void onError(Throwable e) {
        Log.e("Channel NotConnected", "" + e.toString());
        e.printStackTrace();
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
