package ir.briravik.chat.data.actions;

import a.b.d.a_2;

/**
 * Runs clearAll when invoked. No argument limits what is cleared.
 */
final class ChatLocalStore$5 implements a_2 {

    final ChatLocalStore repository;

    ChatLocalStore$5(ChatLocalStore chatLocalStore) {
        this.repository = chatLocalStore;
    }

    @Override
    public final void a() throws Exception {
        repository.clearAll();
    }
}
