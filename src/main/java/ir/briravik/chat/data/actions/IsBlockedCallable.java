package ir.briravik.chat.data.actions;

import java.util.concurrent.Callable;

/**
 * Asks the store, when called, whether the peer of conversation id is blocked.
 */
final class IsBlockedCallable implements Callable<Boolean> {
    final ChatLocalStore repository;
    final String id;

    IsBlockedCallable(ChatLocalStore repository, String id) {
        this.repository = repository;
        this.id = id;
    }

    @Override
    public final Boolean call() throws Exception {
        return repository.isBlocked(id);
    }
}
