/*
 * Keeps the unblock request's subscription in the presenter's disposables and otherwise ignores
 * the outcome: values, errors and completion all do nothing.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public final class UnblockPeerSubscriber implements Observer {
    final MessagePresenter presenter;

    public UnblockPeerSubscriber(MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        presenter.disposables.add(d);
    }

    @Override
    public final void onNext(Object value) {
    }

    @Override
    public final void onError(Throwable t) {
    }

    @Override
    public final void onComplete() {
    }
}
