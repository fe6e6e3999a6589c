/*
 * Packages the store's lookup of ids with unloaded messages as a typed Callable, visible only
 * within this package.
 */
package ir.briravik.chat.data.actions;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Returns getUnloadedMessageIds, queried again on each call.
 */
final class ConversationIdsCallable implements Callable<Set<String>> {

    final ChatLocalStore repository;

    ConversationIdsCallable(ChatLocalStore chatLocalStore) {
        this.repository = chatLocalStore;
    }

    @Override
    public final Set<String> call() throws Exception {
        // The dao is read from the store when call runs, not at construction.
        return repository.conversationDao.getUnloadedMessageIds();
    }
}
