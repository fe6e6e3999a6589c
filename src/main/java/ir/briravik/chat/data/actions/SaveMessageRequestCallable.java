/*
 * Defers creating a pending message through the store until call runs, passing the user id, a null
 * secondary id and the token, and returns the store's result untyped.
 */
package ir.briravik.chat.data.actions;

import java.util.concurrent.Callable;

/**
 * Creates a pending message for userId and token.
 */
final class SaveMessageRequestCallable implements Callable {

    final ChatLocalStore repository;
    final String userId;
    final String secondaryId;
    final String token;

    SaveMessageRequestCallable(ChatLocalStore chatLocalStore, String userId, String token) {
        this.repository = chatLocalStore;
        this.userId = userId;
        // secondaryId is always null here.
        this.secondaryId = null;
        this.token = token;
    }

    @Override
    public final Object call() throws Exception {
        // Each call invokes createPendingMessage again, so calling twice asks the store twice.
        return repository.createPendingMessage(
                userId,
                secondaryId,
                token);
    }
}
