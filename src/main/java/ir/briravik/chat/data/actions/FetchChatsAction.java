/*
 * Observable source that, on each subscription, reads the conversations from the DAO's
 * getConversationsFromMe query and passes them through ChatLocalStore.processConversations
 * together with the store and the fromCache flag. It then emits that result once and completes.
 * Work runs on the subscribing thread, and anything thrown goes to onError.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import ir.briravik.chat.data.model.Conversation;

import java.util.List;

public final class FetchChatsAction implements ObservableOnSubscribe<List<Conversation>> {

    final ChatLocalStore repository;
    /**
     * Passed unchanged to processConversations; FetchPageFunction fills it from
     * PeerFlags.showBlocked.
     */
    final boolean fromCache;

    public FetchChatsAction(ChatLocalStore repository, boolean fromCache) {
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
                                        .getConversationsFromMe(),
                                fromCache);
        emitter.onNext(processedConversations);
        emitter.onComplete();
    }
}
