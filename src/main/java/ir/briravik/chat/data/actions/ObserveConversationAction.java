/*
 * Defers a conversationDao check for one conversation id until call runs, and returns its result
 * as an untyped Object because the class implements the raw Callable.
 */
package ir.briravik.chat.data.actions;

import java.util.concurrent.Callable;

/**
 * Asks conversationDao whether conversation id still has unloaded messages.
 */
public final class ObserveConversationAction implements Callable {
    final String id;
    final ChatLocalStore repository;

    public ObserveConversationAction(
            ChatLocalStore repository,
            String id) {
        this.repository = repository;
        this.id = id;
    }

    @Override
    public final Object call() throws Exception {
        // The DAO is reached through the store at call time, not at construction.
        return repository
                .conversationDao
                .hasUnloadedMessages(id);
    }
}
