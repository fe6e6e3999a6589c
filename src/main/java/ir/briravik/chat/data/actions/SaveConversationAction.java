/*
 * Action that, when run, hands the conversation given at construction to the store's
 * saveConversation; the field named message holds that Conversation.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.functions.Action;

import ir.briravik.chat.data.model.Conversation;

final class SaveConversationAction implements Action {

    final Conversation message;
    final ChatLocalStore repository;

    SaveConversationAction(ChatLocalStore chatLocalStore, Conversation conversation) {
        this.repository = chatLocalStore;
        this.message = conversation;
    }

    @Override
    public final void run() throws Exception {
        repository.saveConversation(message);
    }
}
