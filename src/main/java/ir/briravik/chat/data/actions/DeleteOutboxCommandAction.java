/*
 * Action that, when run, asks the local store to delete the sync-state entry keyed by the
 * timestamp given at construction.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.functions.Action;

final class DeleteOutboxCommandAction implements Action {
    final long timestamp;
    final ChatLocalStore repository;

    DeleteOutboxCommandAction(ChatLocalStore chatLocalStore, long timestamp) {
        this.repository = chatLocalStore;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() throws Exception {
        repository.deleteSyncState(timestamp);
    }
}
