package ir.briravik.chat.data.actions;

import java.util.concurrent.Callable;

/**
 * Returns getUnloadedMessageIds, queried again on each call.
 */
final class ChatLocalStore$20 implements Callable {

    final ChatLocalStore repository;

    ChatLocalStore$20(ChatLocalStore chatLocalStore) {
        this.repository = chatLocalStore;
    }

    @Override
    public final Object call() throws Exception {
        return repository.conversationDao.getUnloadedMessageIds();
    }
}
