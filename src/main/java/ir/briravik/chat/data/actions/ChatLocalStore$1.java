package ir.briravik.chat.data.actions;

import a.b.h_2;
import a.b.i_2;

import ir.briravik.chat.data.model.Conversation;

import java.util.List;

/**
 * Emits every stored conversation once, after processConversations has applied the fromCache
 * choice, then calls e_, so no later changes are pushed.
 */
public final class ChatLocalStore$1 implements i_2<List<Conversation>> {

    final ChatLocalStore repository;
    final boolean fromCache;

    public ChatLocalStore$1(ChatLocalStore repository, boolean fromCache) {
        this.repository = repository;
        this.fromCache = fromCache;
    }

    @Override
    public final void a(h_2<List<Conversation>> emitter) throws Exception {
        List<Conversation> processedConversations =
                ChatLocalStore
                        .processConversations(
                                repository,
                                repository.conversationDao
                                        .getAllConversations(),
                                fromCache);
        // a is called once with the whole list, even when it is empty.
        emitter.a(processedConversations);
        emitter.e_();
    }
}
