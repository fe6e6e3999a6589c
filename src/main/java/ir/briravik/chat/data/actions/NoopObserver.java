/*
 * Observer that does nothing on any signal, errors included, so a stream subscribed with it drops
 * results and failures silently; it only keeps a manager reference.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observer;

public final class NoopObserver implements Observer {
    final ChatManager manager;

    public NoopObserver(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override
    public final void onNext(Object obj) {
    }

    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable b) {
    }
}
