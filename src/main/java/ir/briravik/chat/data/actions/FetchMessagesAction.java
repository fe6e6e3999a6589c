/*
 * Observable source that, on each subscription, reads the conversations from the DAO's
 * getConversationsFromPeer query and passes them through ChatLocalStore.processConversations
 * together with the store and the fromCache flag. It then emits that result once and completes.
 * Anything thrown goes to onError.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import ir.briravik.chat.data.model.Conversation;

import java.util.List;

public final class FetchMessagesAction implements ObservableOnSubscribe<List<Conversation>> {

    final ChatLocalStore repository;
    /**
     * Passed unchanged to processConversations; FetchPageFunction fills it from
     * PeerFlags.showBlocked for page 1.
     */
    final boolean fromCache;

    public FetchMessagesAction(ChatLocalStore repository, boolean fromCache) {
        this.repository = repository;
        this.fromCache = fromCache;
    }

    @Override
    public final void subscribe(ObservableEmitter<List<Conversation>> emitter) throws Exception {
        List<Conversation> processedConversations =
                ChatLocalStore
                        .processConversations(
                                repository,
                                repository.conversationDao
                                        .getConversationsFromPeer(),
                                fromCache);
        emitter.onNext(processedConversations);
        emitter.onComplete();
    }
}
