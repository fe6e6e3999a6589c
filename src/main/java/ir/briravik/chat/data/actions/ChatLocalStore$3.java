package ir.briravik.chat.data.actions;

import a.b.d.a_2;

import ir.briravik.chat.data.model.Conversation;

/**
 * Saves the given conversation when run. The field named message holds a Conversation.
 */
final class ChatLocalStore$3 implements a_2 {

    final Conversation message;
    final ChatLocalStore repository;

    ChatLocalStore$3(ChatLocalStore chatLocalStore, Conversation conversation) {
        this.repository = chatLocalStore;
        this.message = conversation;
    }

    @Override
    public final void a() throws Exception {
        repository.saveConversation(message);
    }
}
