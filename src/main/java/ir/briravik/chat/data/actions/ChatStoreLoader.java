/*
 * Wraps the store's unread check as a raw Callable, so callers get its result typed only as
 * Object.
 */
package ir.briravik.chat.data.actions;

import java.util.concurrent.Callable;

/**
 * Returns conversationDao.hasUnread, queried again on every call.
 */
public final class ChatStoreLoader implements Callable {
    final ChatLocalStore repository;

    public ChatStoreLoader(ChatLocalStore repository) {
        this.repository = repository;
    }

    @Override
    public final Object call() throws Exception {
        return repository.conversationDao.hasUnread();
    }
}
