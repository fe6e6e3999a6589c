package ir.briravik.chat.data.actions;

import a.b.d.a_2;

/**
 * Moves a conversation's boundary and, when flag is true, marks it read.
 */
final class ChatLocalStore$7 implements a_2 {
    final ChatLocalStore repository;
    final String conversationId;
    final String otherId;
    final boolean flag;

    ChatLocalStore$7(ChatLocalStore chatLocalStore, String conversationId, String otherId, boolean flag) {
        this.repository = chatLocalStore;
        this.conversationId = conversationId;
        this.otherId = otherId;
        this.flag = flag;
    }

    @Override
    public final void a() throws Exception {
        // The boundary is updated first, and updateReadFlag runs after it only when flag is set.
        repository.updateBoundary(conversationId, otherId, flag);
        if (flag) {
            repository.updateReadFlag(conversationId);
        }
    }
}
