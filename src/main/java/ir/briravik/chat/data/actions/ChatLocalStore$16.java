package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.model.Message;

import java.util.concurrent.Callable;

/**
 * Gives the id of the newest stored message.
 */
final class ChatLocalStore$16 implements Callable<String> {
    final ChatLocalStore repository;

    ChatLocalStore$16(ChatLocalStore chatLocalStore) {
        this.repository = chatLocalStore;
    }

    @Override
    public final String call() throws Exception {
        Message message = repository.messageDao.getLastMessage();
        // With no stored message, callers get an empty string, never null.
        return message != null ? message.getId() : "";
    }
}
