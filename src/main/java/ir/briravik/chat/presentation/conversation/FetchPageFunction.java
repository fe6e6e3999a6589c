/*
 * Maps a PeerFlags value to the Observable that loads the presenter's current page, reading
 * presenter.page when apply runs. Pages 0, 1 and 2 use the chats, messages and conversations
 * actions, with showBlocked as their fromCache argument. Any other page value loads all
 * conversations with true, keeps only those whose blockedError is set, and emits them as one list.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import ir.briravik.chat.data.actions.FetchChatsAction;
import ir.briravik.chat.data.actions.FetchConversationsAction;
import ir.briravik.chat.data.actions.FetchMessagesAction;
import ir.briravik.chat.data.model.PeerFlags;

final class FetchPageFunction implements Function {
    final MessageListPresenter presenter;

    FetchPageFunction(MessageListPresenter messageListPresenter) {
        presenter = messageListPresenter;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // Casts the input, so anything other than PeerFlags throws ClassCastException.
        boolean showBlocked = ((PeerFlags) obj).showBlocked;
        switch (presenter.page) {
            case 0:
                return Observable.create(new FetchChatsAction(presenter.repository.store, showBlocked));
            case 1:
                return Observable.create(new FetchMessagesAction(presenter.repository.store, showBlocked));
            case 2:
                return Observable.create(new FetchConversationsAction(presenter.repository.store, showBlocked));
            // Page 3, the blocked tab: every conversation marked, keeping those with a blocked peer.
            default:
                return Observable.create(new FetchConversationsAction(presenter.repository.store, true))
                        .flatMapIterable(list -> list).filter(conversation -> conversation.blockedError).toList().toObservable();
        }
    }
}
