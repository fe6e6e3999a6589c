package ir.briravik.chat.data.actions;

import a.b.d.a_2;

/**
 * Deletes sync state for the timestamp captured at construction, not the time of the run.
 */
final class ChatLocalStore$15 implements a_2 {
    final long timestamp;
    final ChatLocalStore repository;

    ChatLocalStore$15(ChatLocalStore chatLocalStore, long timestamp) {
        this.repository = chatLocalStore;
        this.timestamp = timestamp;
    }

    @Override
    public final void a() throws Exception {
        repository.deleteSyncState(timestamp);
    }
}
