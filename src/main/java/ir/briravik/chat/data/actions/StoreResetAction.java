/*
 * Action that, when run, calls the store's clearAll; it carries no state beyond the store
 * reference.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.functions.Action;

final class StoreResetAction implements Action {

    final ChatLocalStore repository;

    StoreResetAction(ChatLocalStore chatLocalStore) {
        this.repository = chatLocalStore;
    }

    @Override
    public final void run() throws Exception {
        repository.clearAll();
    }
}
