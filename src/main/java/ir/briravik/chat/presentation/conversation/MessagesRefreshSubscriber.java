/*
 * Reloads the conversation's messages through presenter.refreshMessages when the observed boolean
 * is true. The subscription is registered with the presenter's disposables.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

final class MessagesRefreshSubscriber implements Observer {
    final ConversationPresenter presenter;

    MessagesRefreshSubscriber(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final void onNext(Object obj) {
        // A false result leaves the list untouched.
        if (((Boolean) obj).booleanValue()) {
            // This runs whether or not a view is attached.
            presenter.refreshMessages();
        }
    }

    /**
     * Errors and completion are ignored, so nothing on screen changes.
     */
    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        presenter.disposables.add(disposable);
    }
}
