/*
 * Returns one conversation by id at call time, taking it from conversationDao or from the store's
 * cache.
 */
package ir.briravik.chat.data.actions;

import java.util.concurrent.Callable;

/**
 * Reads the stored conversation when hasConversation is true, and the cached one otherwise.
 */
final class StoredOrCachedConversationCallable implements Callable {
    final String id;
    final ChatLocalStore repository;

    StoredOrCachedConversationCallable(ChatLocalStore chatLocalStore, String id) {
        this.repository = chatLocalStore;
        this.id = id;
    }

    @Override
    public final Object call() throws Exception {
        // hasConversation is checked first, and getCachedConversation runs only when it is false,
        // so a stored row wins over a cached copy.
        Object cachedConversation = repository.hasConversation(
                id) ? repository.conversationDao.getConversation(id) : repository.getCachedConversation(id);
        return cachedConversation;
    }
}
