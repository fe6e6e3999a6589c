/*
 * Reacts to a boolean result for the presenter's conversation. A true value asks the repository to
 * refresh that conversation id, while false, completion and errors change nothing on screen.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

public final class ConversationRefreshSubscriber implements Observer {
    final ConversationPresenter presenter;

    public ConversationRefreshSubscriber(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final void onNext(Object obj) {
        // On true, asks the repository to update this conversation. Errors are only printed.
        if (((Boolean) obj).booleanValue()) {
            presenter.repository.refreshConversation(presenter.conversationId);
        }
    }

    @Override
    public final void onError(Throwable th) {
        th.printStackTrace();
    }

    @Override
    public final void onComplete() {
    }

    /**
     * The subscription handle is not added to presenter.disposables, so this stream is not tracked
     * in that set.
     */
    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
    }
}
