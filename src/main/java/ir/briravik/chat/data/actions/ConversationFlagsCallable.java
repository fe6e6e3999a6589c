/*
 * Builds the flags of one conversation. The blocked state is read from the local store for the
 * given id, while the block menu is always enabled and the archived flag is always set.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.model.ConversationFlags;

import java.util.concurrent.Callable;

public final class ConversationFlagsCallable implements Callable<ConversationFlags> {
    final String id;

    final ChatLocalStore repository;

    public ConversationFlagsCallable(ChatLocalStore repository, String id) {
        this.repository = repository;
        this.id = id;
    }

    @Override
    public final ConversationFlags call() throws Exception {
        ConversationFlags conversationFlags = new ConversationFlags();
        conversationFlags.blocked = repository.isBlocked(id);
        conversationFlags.blockMenuEnabled = true;
        conversationFlags.archived = true;
        return conversationFlags;
    }
}
