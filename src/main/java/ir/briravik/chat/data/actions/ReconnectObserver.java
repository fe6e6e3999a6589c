package ir.briravik.chat.data.actions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.text.TextUtils;
import android.util.Log;

/**
 * Consumes the reconnect loop's ticks. Each tick calls connect while auto-connect is on and a
 * token is held; otherwise it tears the connection down through disconnect2, which also cancels
 * the loop.
 */
final class ReconnectObserver implements Observer<Object> {
    final ChatSocketRepository repository;

    ReconnectObserver(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // Storing the disposable here is what lets cancelReconnect stop the loop and lets
        // startReconnectLoop see that a loop is running.
        repository.reconnectSubscription = d;
    }

    @Override
    public final void onNext(Object seconds) {
        Log.e("Exponential back off", "Trying to connect!");
        if (repository.autoConnect && !TextUtils.isEmpty(repository.token)) {
            repository.connect();
        } else {
            repository.disconnect2();
        }
    }

    @Override
    public final void onError(Throwable t) {

    }

    @Override
    public final void onComplete() {

    }
}
