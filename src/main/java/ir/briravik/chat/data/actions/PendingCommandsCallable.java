/*
 * Defers a syncStateDao.getRequests query until call runs, and returns its result untyped because
 * the class implements the raw Callable.
 */
package ir.briravik.chat.data.actions;

import java.util.concurrent.Callable;

/**
 * Loads commands from commandDao.
 */
final class PendingCommandsCallable implements Callable {

    final int position;
    final ChatLocalStore repository;

    PendingCommandsCallable(ChatLocalStore chatLocalStore) {
        this.repository = chatLocalStore;
        // getCommands always gets -1 from this class.
        this.position = -1;
    }

    @Override
    public final Object call() throws Exception {
        // Each call issues a new getRequests query with the same fixed position.
        return repository.syncStateDao.getRequests(position);
    }
}
