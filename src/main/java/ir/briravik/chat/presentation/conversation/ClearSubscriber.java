/*
 * Serves streams where only the upstream side effect matters, so a failure there produces no
 * message and no retry from this subscriber.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

/**
 * Ignores all results. It only keeps its subscription in the presenter's disposables.
 */
public final class ClearSubscriber implements Observer {
    final ConversationPresenter presenter;

    public ClearSubscriber(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final void onNext(Object obj) {
    }

    /**
     * An error ends the stream silently.
     */
    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        // Registering the handle lets the presenter cancel the operation.
        presenter.disposables.add(disposable);
    }
}
