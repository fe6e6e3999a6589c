/*
 * Observer that adds its subscription to the presenter's disposables. Emitted values, errors and
 * completion are all ignored, so a failure leaves no trace in the view.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public final class BlockPeerSubscriber implements Observer {
    final MessagePresenter presenter;

    public BlockPeerSubscriber(MessagePresenter presenter) {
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
