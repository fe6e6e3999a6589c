package ir.briravik.chat.data.actions;

import a.b.h_2;
import a.b.i_2;

import ir.briravik.chat.data.model.Conversation;

import java.util.List;

/**
 * Emits once the conversations from getConversationsFromMe, processed with the fromCache choice,
 * then calls e_.
 */
public final class ChatLocalStore$8 implements i_2<List<Conversation>> {

    final ChatLocalStore repository;
    final boolean fromCache;

    public ChatLocalStore$8(ChatLocalStore repository, boolean fromCache) {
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
                                        .getConversationsFromMe(),
                                fromCache);
        // a is called once with the whole list, even when it is empty.
        emitter.a(processedConversations);
        emitter.e_();
    }
}
