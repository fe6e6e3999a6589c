/*
 * Action that, when run, updates the conversation's boundary through updateBoundary with both ids
 * and the flag. Only when flag is true does it then also set the conversation's read flag.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.functions.Action;

final class MarkAsReadAction implements Action {
    final ChatLocalStore repository;
    final String conversationId;
    final String otherId;
    final boolean flag;

    MarkAsReadAction(ChatLocalStore chatLocalStore, String conversationId, String otherId, boolean flag) {
        this.repository = chatLocalStore;
        this.conversationId = conversationId;
        this.otherId = otherId;
        this.flag = flag;
    }

    @Override
    public final void run() throws Exception {
        repository.updateBoundary(conversationId, otherId, flag);
        if (flag) {
            repository.updateReadFlag(conversationId);
        }
    }
}
