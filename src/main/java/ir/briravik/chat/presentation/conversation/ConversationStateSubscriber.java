/*
 * Turns each emitted Conversation into the footer of the conversation screen, showing exactly one
 * of the unblock button, the composer bar or the deleted button. The choice comes from the store's
 * block record and the conversation's status. The view is touched only while it is attached, and
 * the subscription is registered with the presenter's disposables.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

import ir.briravik.chat.data.model.Conversation;
import ir.briravik.util.KeyboardUtils;

final class ConversationStateSubscriber implements Observer {
    final ConversationPresenter presenter;

    ConversationStateSubscriber(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final void onNext(Object obj) {
        Conversation conversation = (Conversation) obj;
        // Blocked takes priority over deleted. The store is checked even while no view is
        // attached.
        if (presenter.repository.store.isBlocked(conversation.id)) {
            if (presenter.isViewAttached()) {
                // The keyboard is hidden because the composer bar is about to be removed.
                KeyboardUtils.hideKeyboard(presenter.getView().getContext());
                presenter.getView().showUnblockButton(true);
                presenter.getView().showComposerBar(false);
                presenter.getView().showDeletedButton(false);
            }
        } else if (conversation.status != null && conversation.status.equals("deleted")) {
            if (presenter.isViewAttached()) {
                presenter.getView().showUnblockButton(false);
                presenter.getView().showComposerBar(false);
                presenter.getView().showDeletedButton(true);
            }
        } else if (presenter.isViewAttached()) {
            presenter.getView().showUnblockButton(false);
            presenter.getView().showComposerBar(true);
            presenter.getView().showDeletedButton(false);
        }
    }

    @Override
    public final void onComplete() {
        if (presenter.isViewAttached()) {
            presenter.getView();
        }
    }

    /**
     * Errors are ignored, so the footer keeps its last state.
     */
    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        presenter.disposables.add(disposable);
    }
}
